package com.tordevex.status.videomaker.MVMaster.Gallery;

/**
 * One image of the device gallery or of the user's selection: its file path, the name of the folder
 * it was found in, whether it is picked, and how many times it is picked. The pick count is what the
 * gallery badges show; MyApplication raises and lowers it as the item enters and leaves the selected
 * list. The SlideShow gallery names the same members setChecked, setOrder/getOrder and markSelected.
 */
public class PhotoItem {

    public String path;
    public String folderName;
    /**
     * How many times this item is picked; shown as the badge number.
     */
    public int selectionCount;
    private boolean selected;

    public PhotoItem() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Same as setPath.
     */
    public void setImagePath(String path) {
        setPath(path);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same as setSelected.
     */
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    public int getCount() {
        return selectionCount;
    }

    public void setCount(int count) {
        this.selectionCount = count;
    }

    /**
     * Same as getCount.
     */
    public int getOrder() {
        return getCount();
    }

    /**
     * Same as setCount.
     */
    public void setOrder(int order) {
        setCount(order);
    }

    /**
     * Marks the item picked and counts one more pick.
     */
    public void select() {
        selected = true;
        selectionCount++;
    }

    /**
     * Same as select.
     */
    public void markSelected() {
        select();
    }
}
