package model;

/**
 * One row of the creations list: a video (its path or file name) or an ad row.
 */
public class VideoItem {

    private final String path;
    private final boolean selected;
    private final boolean ad;

    public VideoItem(String path, boolean selected, boolean ad) {
        this.path = path;
        this.selected = selected;
        this.ad = ad;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isAd() {
        return ad;
    }
}
