/*
 * Shows a strip of bitmaps where row 0 is a "none" tile and the other rows show their bitmap, with
 * one row marked as chosen. The constructor casts the hosting Activity to FrameSelectListener, so
 * an Activity that does not implement it causes a ClassCastException there. Tapping a thumbnail or
 * the none tile records the position, passes it and the bitmap at that index to the listener, and
 * rebinds every row so that only the chosen row shows its check.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.R;

import java.util.ArrayList;

public class FramePreviewAdapter extends RecyclerView.Adapter<FramePreviewAdapter.FrameViewHolder> {

    private ArrayList<Bitmap> bitmaps;
    private FrameSelectListener listener;
    /**
     * Starting at 0 checks the none tile before any tap.
     */
    private int selectedPosition = 0;

    public FramePreviewAdapter(Activity activity, ArrayList<Bitmap> arrayList) {
        bitmaps = arrayList;
        listener = (FrameSelectListener) activity;
    }

    /**
     * bitmaps.get(position) is called even for row 0, so the list needs an entry at index 0,
     * although that entry is never drawn.
     */
    private void selectFrame(final int position, View view) {
        selectedPosition = position;
        listener.onFrameChosen(position, bitmaps.get(position));
        notifyDataSetChanged();
    }

    private void selectFrameItem(final int position, View view) {
        selectedPosition = position;
        listener.onFrameChosen(position, bitmaps.get(position));
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return bitmaps.size();
    }

    public void onBindViewHolder(final FrameViewHolder viewHolder, final int position) {

        // Row 0 never sets a thumbnail bitmap. Only its none layout is shown.
        if (position == 0) {

            viewHolder.noneLayout.setVisibility(View.VISIBLE);
            viewHolder.contentLayout.setVisibility(View.GONE);

        } else {

            viewHolder.noneLayout.setVisibility(View.GONE);
            viewHolder.contentLayout.setVisibility(View.VISIBLE);

            viewHolder.thumbnail.setImageBitmap(bitmaps.get(position));

        }

        if (selectedPosition == position) {
            viewHolder.checkLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE here, unlike the asset adapter's INVISIBLE, so the check takes no space when it
            // is hidden.
            viewHolder.checkLayout.setVisibility(View.GONE);
        }

        // Both listeners are set on every row. Which one the user can reach depends on which
        // layout is visible for that row.
        viewHolder.thumbnail.setOnClickListener(view -> selectFrame(position, view));

        viewHolder.noneLayout.setOnClickListener(view -> selectFrameItem(position, view));
    }

    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_frame, parent, false));

    }

    /**
     * Implemented by the Activity passed to the constructor. pos is the adapter position and thumb
     * is the bitmap stored at that index.
     */
    public interface FrameSelectListener {

        void onFrameChosen(int pos, Bitmap thumb);

    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RelativeLayout checkLayout , contentLayout;
        LinearLayout noneLayout;


        public FrameViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            checkLayout = itemView.findViewById(R.id.imgCheck);
            contentLayout = itemView.findViewById(R.id.relContent);
            noneLayout = itemView.findViewById(R.id.llNone);

        }

    }
}
