package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import utils.AppUtils;

/**
 * Keeps a gap of the given size in dp between the items of a grid: half of it on every side of
 * each item.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public SpacingDecoration(Context context, int spacingDp) {
        halfSpacing = AppUtils.dpToPx(context, spacingDp) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
