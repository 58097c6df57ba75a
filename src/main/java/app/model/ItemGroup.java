/*
 * Holds a group of selectable items together with fixed layout values (index, enabled flag, width,
 * height, order), a parent section and a callback, and tracks which item serves as the fallback
 * choice. Items enter only through addItem, which also decides the default item. findActiveItem
 * returns the first selected item or that default, and findItem looks an item up by name. Title
 * and description are set after construction, and every other field is fixed by the constructor.
 */
package app.model;

import callback.GroupCallback;

import java.util.ArrayList;

public class ItemGroup {
    private String title;
    private String description;
    private GroupItem defaultItem;
    /**
     * Kept in insertion order, which decides which item wins in findActiveItem and findItem.
     */
    private ArrayList<GroupItem> items;
    private int index;
    private boolean enabled;
    private int width;
    private int height;
    private GroupSection parent;

    private int order;
    private GroupCallback callback;
    public ItemGroup(int index, boolean enabled, int width, int height, int order, GroupSection parent, GroupCallback callback){
        this.items = new ArrayList<>();
        this.index = index;
        this.enabled = enabled;
        this.width = width;
        this.height = height;
        this.parent = parent;
        this.order = order;
        this.callback = callback;
    }

    public void addItem(GroupItem newItem){
        if(newItem != null) {
            this.items.add(newItem);
            // The first item added becomes the default, and any later item at position 0 replaces
            // it. Adding A at position 2, then B and C at position 0, leaves C as the default.
            if(this.defaultItem == null || newItem.getPosition() == 0){
                this.defaultItem = newItem;
            }
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Scans in insertion order and returns the first selected item. With none selected it falls
     * back to defaultItem, which is null while no item has been added.
     */
    public GroupItem findActiveItem(){
        for (GroupItem item : items) {
            if (item.isSelected()) {
                return item;
            }
        }
        return this.defaultItem;
    }


    public int getOrder() {
        return order;
    }

    public int getHeight() {
        return height;
    }

    public String getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }

    public int getWidth() {
        return width;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public GroupCallback getCallback() {
        return callback;
    }

    public GroupSection getParent() {
        return parent;
    }

    /**
     * Linear scan that returns the first item whose name equals searchName, or null when none
     * matches.
     */
    public GroupItem findItem(String searchName) {
        for (GroupItem item : items) {
            if(item.getName().equals(searchName)){
                return item;
            }
        }
        return null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
