package model;

/**
 * An installed theme: its folder name, the path of its thumb.png and the folder holding its
 * d1.png, d2.png, ... frames.
 */
public class Theme {
    private final String name;
    private final String iconPath;
    private final String path;

    public Theme(String name, String iconPath, String path) {
        this.name = name;
        this.iconPath = iconPath;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getPath() {
        return path;
    }
}
