/*
 * Holds a fixed list of AdjustModel entries built in the constructor and shows them as rows, the
 * selected one in white. A row tap goes through setSelectedAdjust, which records the index,
 * rebinds all rows and passes the model to the listener. The slider then writes a model's
 * intensity through setSeekBarIntensity, which rebuilds the config from every model with
 * getFilterConfig and hands it to the PhotoEditor, so each preview carries every adjustment moved
 * so far.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.adjust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.photoeditor.PhotoEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The grid of adjustments (brightness, contrast, saturation, ...). Each keeps its own slider
 * position (intensity 0..1, mapped onto the adjustment's range); all of them together make one
 * filter config. A tap selects an adjustment and tells the listener, so the slider can show it.
 */
public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.ViewHolder> {

    private final Context context;
    private final AdjustListener adjustListener;
    /**
     * Fixed order, which is also the order of commands in getFilterConfig; every model starts at
     * its neutral value, so the config starts empty.
     */
    private final List<AdjustModel> adjustModels = new ArrayList<>();
    /**
     * The row drawn in white and the model getCurrentAdjustModel returns.
     */
    private int selectedIndex = 0;

    public AdjustAdapter(Context context, AdjustListener adjustListener) {
        this.context = context;
        this.adjustListener = adjustListener;
        // The value replaces each command's %s; warmth and tint fill different slots of
        // whitebalance, so with both moved the config holds two whitebalance commands.
        adjustModels.add(new AdjustModel(R.string.adjust_brightness, R.drawable.ic_adjust_brightness, "@adjust brightness %s", -0.5f, 0.5f, 0f));
        adjustModels.add(new AdjustModel(R.string.adjust_contrast, R.drawable.ic_adjust_contrast, "@adjust contrast %s", 0.5f, 1.5f, 1f));
        adjustModels.add(new AdjustModel(R.string.adjust_saturation, R.drawable.ic_adjust_saturation, "@adjust saturation %s", 0f, 2f, 1f));
        adjustModels.add(new AdjustModel(R.string.adjust_exposure, R.drawable.ic_adjust_exposure, "@adjust exposure %s", -1f, 1f, 0f));
        adjustModels.add(new AdjustModel(R.string.adjust_hue, R.drawable.ic_adjust_hue, "@adjust hue %s", -180f, 180f, 0f));
        adjustModels.add(new AdjustModel(R.string.adjust_warmth, R.drawable.ic_adjust_warmth, "@adjust whitebalance %s 0", -1f, 1f, 0f));
        adjustModels.add(new AdjustModel(R.string.adjust_tint, R.drawable.ic_adjust_tint, "@adjust whitebalance 0 %s", -1f, 1f, 0f));
        // Vignette runs from 1 down to 0.2 and is neutral at 1, so it starts at intensity 0 and a
        // higher intensity lowers the value: 0.5 gives 1 + (0.2 - 1) * 0.5 = 0.6.
        adjustModels.add(new AdjustModel(R.string.adjust_vignette, R.drawable.ic_adjust_vignette, "@vignette %s 1", 1f, 0.2f, 1f));
    }

    public AdjustModel getCurrentAdjustModel() {
        return adjustModels.get(selectedIndex);
    }

    /**
     * Selects the adjustment at index and tells the listener.
     */
    public void setSelectedAdjust(int index) {
        // index must lie within the list, or the get below throws.
        selectedIndex = index;
        // Rebinds every row so the previous selection loses its white text.
        notifyDataSetChanged();
        if (adjustListener != null) {
            adjustListener.onAdjustChanged(adjustModels.get(index));
        }
    }

    /**
     * The config of all adjustments that are off their neutral value, in list order ("" when none
     * is).
     */
    public String getFilterConfig() {
        StringBuilder config = new StringBuilder();
        for (AdjustModel model : adjustModels) {
            // Neutral models are left out, so untouched adjustments add nothing.
            if (!model.isNeutral()) {
                if (config.length() > 0) {
                    config.append(' ');
                }
                // Example: contrast at intensity 1 and warmth at 0.75 give "@adjust contrast 1.5
                // @adjust whitebalance 0.5 0".
                config.append(String.format(Locale.US, model.command, Float.toString(model.getValue())));
            }
        }
        return config.toString();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adjust, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AdjustModel model = adjustModels.get(position);
        holder.adjustName.setText(model.nameRes);
        holder.adjustIcon.setImageResource(model.iconRes);
        holder.adjustName.setTextColor(ContextCompat.getColor(context,
                position == selectedIndex ? R.color.white : R.color.photo_edit_unselected_text));
    }

    @Override
    public int getItemCount() {
        return adjustModels.size();
    }

    /**
     * One adjustment. intensity is the slider position (0..1); the value it stands for runs from
     * the range's start to its end.
     */
    public class AdjustModel {
        final int nameRes;
        final int iconRes;
        final String command;
        final float rangeStart;
        final float rangeEnd;
        /**
         * The value that means no change.
         */
        final float neutralValue;
        /**
         * Written through setSeekBarIntensity, which holds it to 0..1.
         */
        public float intensity;

        AdjustModel(int nameRes, int iconRes, String command, float rangeStart, float rangeEnd, float neutralValue) {
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.command = command;
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.neutralValue = neutralValue;
            // Starts the slider at the neutral value: brightness gives (0 - (-0.5)) / (0.5 -
            // (-0.5)) = 0.5, and hue gives 180 / 360 = 0.5.
            this.intensity = (neutralValue - rangeStart) / (rangeEnd - rangeStart);
        }

        float getValue() {
            // Linear map of intensity onto the range; when rangeEnd is below rangeStart the value
            // falls as intensity rises.
            return rangeStart + (rangeEnd - rangeStart) * intensity;
        }

        boolean isNeutral() {
            // The tolerance is a thousandth of the range width, so hue (width 360) counts as
            // neutral within 0.36 and brightness (width 1) within 0.001.
            return Math.abs(getValue() - neutralValue) < 0.001f * Math.abs(rangeEnd - rangeStart);
        }

        /**
         * Moves the slider to intensity (0..1) and, when apply is true, previews all adjustments
         * on the photo.
         */
        public void setSeekBarIntensity(PhotoEditor photoEditor, float intensity, boolean apply) {
            // Clamped to 0..1, so getValue never leaves the range.
            this.intensity = Math.max(0f, Math.min(intensity, 1f));
            if (apply && photoEditor != null) {
                // AdjustModel is an inner class so it can call the adapter's getFilterConfig,
                // which builds the config from all models, not only this one; the whole string
                // replaces the previewed effect each time.
                photoEditor.setAdjustFilter(getFilterConfig());
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView adjustIcon;
        TextView adjustName;

        ViewHolder(View itemView) {
            super(itemView);
            adjustIcon = itemView.findViewById(R.id.imgAdjust);
            adjustName = itemView.findViewById(R.id.txtAdjust);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION when the row has no current place in
                    // the data, and such taps are dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        setSelectedAdjust(position);
                    }
                }
            });
        }
    }
}
