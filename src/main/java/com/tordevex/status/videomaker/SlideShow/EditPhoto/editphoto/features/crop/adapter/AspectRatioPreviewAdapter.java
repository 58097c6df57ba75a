/*
 * Lists ten crop ratio choices in a RecyclerView and tracks which one is selected. Three parallel
 * tables, ratioLabels, icons and ratios, are read by the same position, and getItemCount follows
 * ratioLabels, so all three must keep the same length and order. Binding hides every part of a row
 * and then shows only what that position needs. A tap on a row's preview image stores the new
 * position and ratio, passes the ratio to the listener, and rebinds every row so the highlight
 * moves.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.crop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.R;

import java.util.Arrays;
import java.util.List;

public class AspectRatioPreviewAdapter extends RecyclerView.Adapter<AspectRatioPreviewAdapter.AspectRatioViewHolder> {

    /**
     * Starts at 0, matching selectedRatio from the constructor, and is compared with each bound
     * position to pick the highlighted background.
     */
    public int selectedPosition;
    public List<AspectRatio> ratios;

    public OnNewSelectedListener listener;
    /**
     * An empty label means the row shows no ratio text, as at index 0.
     */
    String[] ratioLabels = new String[]{"", "1:1", "4:3", "3:4", "5:4", "4:5", "3:2", "2:3", "9:16", "16:9"};

    /**
     * Drawable ids by position, where 0 means the row shows no icon, as at positions 3, 4 and 6 to
     * 9.
     */
    Integer[] icons;
    public AspectRatio selectedRatio;

    public AspectRatioPreviewAdapter(final Context context) {

        icons = new Integer[]{R.drawable.crop_free,R.drawable.insta, R.drawable.ratio_fb,
                0,0,R.drawable.insta,0,0,0,0};

        this.ratios = Arrays.asList(new AspectRatio(10, 10),
                new AspectRatio(1, 1),
                new AspectRatio(4, 3),
                new AspectRatio(3, 4),
                new AspectRatio(5, 4),
                new AspectRatio(4, 5),
                new AspectRatio(3, 2),
                new AspectRatio(2, 3),
                new AspectRatio(9, 16),
                new AspectRatio(16, 9));
        // Position 0 is the first selection, so selectedRatio is the 10:10 entry until another row
        // is tapped.
        this.selectedRatio = ratios.get(0);
    }

    @Override
    public void onBindViewHolder(AspectRatioViewHolder holder, int position) {

        // All three parts are hidden first because a recycled holder may still show them from
        // another position.
        holder.iconView.setVisibility(View.GONE);
        holder.dataLayout.setVisibility(View.GONE);
        holder.ratioText.setVisibility(View.GONE);

        // The first item only shows its preview image, without the ratio box
        if (position == 0  && ratioLabels.length>9) {
            // Position 0 never shows dataLayout or sets its background, so it gets no highlight
            // even while selected.
            holder.previewImage.setImageResource(icons[position]);
        } else {
            // A holder recycled from the first item still has its preview image, so it is cleared.
            holder.previewImage.setImageDrawable(null);
            // For example, after a tap on position 2, only that row gets cropbgsec and every other
            // row gets cropbg.
            if(position==selectedPosition) holder.dataLayout.setBackgroundResource(R.drawable.cropbgsec);
            else holder.dataLayout.setBackgroundResource(R.drawable.cropbg);
            holder.dataLayout.setVisibility(View.VISIBLE);

            if(icons[position]!=0){
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(icons[position]);
            }

            if(!ratioLabels[position].equalsIgnoreCase("")){

                holder.ratioText.setVisibility(View.VISIBLE);
                holder.ratioText.setText( ratioLabels[position]);
            }
        }

    }

    @Override
    public AspectRatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AspectRatioViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aspect_ratio
                        , parent, false)
        );
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return ratioLabels.length;
    }

    class AspectRatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView previewImage;
        ImageView   iconView;
        TextView ratioText;
        LinearLayout dataLayout;

        public AspectRatioViewHolder(View itemView) {
            super(itemView);
            previewImage =  itemView.findViewById(R.id.aspect_ratio_preview);
            iconView =  itemView.findViewById(R.id.img_icon);
            ratioText =  itemView.findViewById(R.id.txt_ratio);
            dataLayout = itemView.findViewById(R.id.lnr_data);
            // Only the preview image reacts to taps, not the rest of the row.
            previewImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Tapping the row that is already selected does nothing, so the listener only hears
            // about real changes.
            if (selectedPosition != getAdapterPosition()) {
                setSelectedPosition(getAdapterPosition());
                selectedRatio = ratios.get(getAdapterPosition());
                selectedPosition = getAdapterPosition();
                if (listener != null) listener.onRatioSelected(selectedRatio);
                // A full rebind is needed because both the old row and the new row change
                // background.
                notifyDataSetChanged();
            }
        }

    }

    public void setListener(OnNewSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnNewSelectedListener {
        /**
         * Takes the base cropratio.AspectRatio type; the values passed in are this package's
         * subclass instances from ratios.
         */
        public void onRatioSelected(cropratio.AspectRatio ratio);
    }

}
