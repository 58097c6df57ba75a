package touch;

/**
 * A row that reacts to being picked up and put down by ItemTouchCallback.
 */
public interface ItemTouchViewHolder {

    /**
     * The row was picked up for a drag.
     */
    void onItemSelected();

    /**
     * The drag ended and the row was put down.
     */
    void onItemClear();
}
