/*
 * Tells ItemTouchHelper which ways a row may move and passes the helper's events to the adapter
 * and the row. getMovementFlags picks the drag axes from the layout manager, onMove lets the
 * adapter reorder only rows of the same view type, and clearView, when a drag ends, lets the row
 * restore its look and the adapter rebind.
 */
package touch;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback for an ItemTouchAdapter. Rows are dragged in every direction in a grid
 * and along the list's axis in a list; there is no swipe. Drags start only by hand
 * (ItemTouchListener.startDrag), not by the helper's own long press.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * GridLayoutManager is checked first because it is also a LinearLayoutManager; e.g. a
     * horizontal grid still gets all four directions.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL) {
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        // A vertical list, and any other layout manager, is dragged up and down only.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types are never swapped; returning false leaves the dragged row
        // where it is.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemRemoved(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag or swipe notifies the row; the return to idle is handled in
        // clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
        // Called after every drag, whether or not the row moved; the adapter decides whether
        // anything changed.
        adapter.refreshIfChanged();
    }
}
