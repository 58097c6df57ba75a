package model;

/**
 * One sticker folder shown in the category strip: the path of its thumb.png and whether it is the
 * selected one.
 */
public class StickerCategory {
    private final String thumbPath;
    private boolean selected;

    public StickerCategory(String thumbPath, boolean selected) {
        this.thumbPath = thumbPath;
        this.selected = selected;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * Same as getThumbPath.
     */
    public String getPath() {
        return thumbPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
