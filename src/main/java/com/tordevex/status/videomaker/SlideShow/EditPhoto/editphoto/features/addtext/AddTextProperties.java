package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.addtext;

import android.graphics.Color;

/**
 * What the text editor produces and a TextSticker draws: the words, their size (sp), colour,
 * font (a file name under assets/fonts, null for the system font) and alignment.
 */
public class AddTextProperties {

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    private String text = "";
    private int textSize = 32;
    private int textColor = Color.WHITE;
    private String fontName;
    private int textAlign = ALIGN_CENTER;

    public AddTextProperties() {
    }

    /**
     * A copy, so an edit can start from a sticker's properties without changing them.
     */
    public AddTextProperties(AddTextProperties other) {
        this.text = other.text;
        this.textSize = other.textSize;
        this.textColor = other.textColor;
        this.fontName = other.fontName;
        this.textAlign = other.textAlign;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }
}
