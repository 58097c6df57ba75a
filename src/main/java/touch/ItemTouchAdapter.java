package touch;

/**
 * An adapter whose rows can be reordered by dragging (and removed by swiping), driven by
 * ItemTouchCallback.
 */
public interface ItemTouchAdapter {

    /**
     * Moves the row at fromPosition to toPosition in the data and the list. Returns true when the
     * move was taken.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The row at index was swiped away.
     */
    void onItemRemoved(int index);

    /**
     * Called when a drag ends, so the adapter can rebind its rows if the order changed.
     */
    void refreshIfChanged();
}
