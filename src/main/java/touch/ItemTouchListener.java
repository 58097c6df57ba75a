package touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told by a list adapter that the user grabbed a row (long press or drag handle), so the screen's
 * ItemTouchHelper can start dragging it.
 */
public interface ItemTouchListener {

    void startDrag(RecyclerView.ViewHolder viewHolder);
}
