package model;

/**
 * One entry of a selectable list (a transition or a frame); only its selected mark is kept.
 */
public class ThemeItem {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
