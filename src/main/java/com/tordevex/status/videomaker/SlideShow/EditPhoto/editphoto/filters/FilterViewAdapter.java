/*
 * Binds one row per thumbnail, showing the filter's image and name, with the selected row's name
 * drawn in a different color. A tap stores the row's position in selectedPosition, passes that
 * filter's config to the listener, and rebinds every row so the old and new selections both change
 * color. Thumbnails and filters are paired by index, so filters needs at least as many entries as
 * thumbnails.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.tordevex.status.videomaker.R;
import utils.AppUtils;

import java.util.List;

public class FilterViewAdapter extends RecyclerView.Adapter<FilterViewAdapter.ViewHolder> {
    public FilterListener listener;
    public List<FilterUtils.FilterBean> filters;
    private List<Bitmap> thumbnails;
    private Context context;
    /**
     * Index of the highlighted row; starting at 0 marks the first filter as selected before any
     * tap.
     */
    public int selectedPosition = 0;

    class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView thumbnail;
        TextView nameView;

        ViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.imgFilterView);
            this.nameView = view.findViewById(R.id.txtFilterName);
            ConstraintLayout constraintLayout = view.findViewById(R.id.wrapFilterItem);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, tapping the third row sets 2 and sends filters.get(2)'s config.
                    selectedPosition = ViewHolder.this.getLayoutPosition();
                    listener.onFilterSelected(filters.get(selectedPosition).getConfig());
                    // A full rebind is needed because both the previously selected row and the new
                    // one change text color.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public FilterViewAdapter(List<Bitmap> thumbnails, FilterListener filterListener, Context context, List<FilterUtils.FilterBean> filters) {
        this.listener = filterListener;
        this.thumbnails = thumbnails;
        this.context = context;
        this.filters = filters;
        AppUtils.dpToPx(context, 2);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A name equal to the empty string hides the label instead of showing blank text.
        if (filters.get(position).getName().equalsIgnoreCase("")) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            // Visibility is reset because a recycled holder may come from a row whose label was
            // hidden.
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(filters.get(position).getName());
        }
        holder.thumbnail.setImageBitmap(thumbnails.get(position));
        holder.thumbnail.setBorderColor(context.getResources().getColor(R.color.colorAccent));
        // The color is chosen on each bind, so recycled views reflect the current selection.
        holder.nameView.setTextColor(selectedPosition == position ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.photo_edit_unselected_text));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_view, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count comes from thumbnails, not filters.
        return this.thumbnails.size();
    }
}
