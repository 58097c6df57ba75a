package model;

/**
 * One template category tile: its server id, name, icon, text colour and card background.
 */
public class CategoryCard {

    public String id;
    public String name;
    public int icon;
    public int textColor;
    public int background;

    public CategoryCard(String id, String name, int icon, int textColor, int background) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.textColor = textColor;
        this.background = background;
    }
}
