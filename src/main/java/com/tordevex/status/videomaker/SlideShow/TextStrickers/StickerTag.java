package com.tordevex.status.videomaker.SlideShow.TextStrickers;

/**
 * The tag set on a sticker view: its position in the sticker list and the text it shows, empty
 * for an image sticker.
 */
public class StickerTag {
    public int index;
    public String text;

    public StickerTag(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
