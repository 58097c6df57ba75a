package com.tordevex.status.videomaker.SlideShow.TextStrickers;

/**
 * One sticker placed on the preview: its view and its position in the sticker list.
 */
public class StickerEntry {
    public ClgSingleFingerView view;
    public int index;

    public StickerEntry(ClgSingleFingerView view, int index) {
        this.view = view;
        this.index = index;
    }
}
