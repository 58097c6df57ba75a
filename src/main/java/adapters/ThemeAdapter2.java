/*
 * Lists theme thumbnails and marks one as selected, saving the chosen index in the "theme"
 * preferences. A click marks the new theme through selectTheme, rebinds every row so each overlay
 * follows its item's flag, then passes the index to the listener.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.R;

import interfaces.OnThemeClickListener;

import model.ThemeItem;

import java.util.ArrayList;

import utils.AppUtils;

public class ThemeAdapter2 extends RecyclerView.Adapter<ThemeAdapter2.ThemeViewHolder> {
    private ArrayList<ThemeItem> themes;
    private OnThemeClickListener listener;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public ThemeAdapter2(ArrayList<ThemeItem> themes, Context context, OnThemeClickListener listener) {
        this.themes = themes;
        this.listener = listener;
        // MODE_PRIVATE keeps it to the app. The key "position" holds the last selected theme index
        // across launches.
        prefs = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    private void onItemClick(int position, View view) {
        selectTheme(position);
        // A full rebind is needed because two rows change: the one unmarked and the one marked.
        notifyDataSetChanged();
        this.listener.onThemeClick(position);
    }

    public void selectTheme(int position) {
        try {
            // With a single theme, nothing is saved and that one item is simply marked. A saved
            // index past the list end, left from a longer list, has no item to unmark.
            if (this.themes.size() > 1) {
                // Only the saved index is unmarked, so this relies on the saved index matching the
                // marked item. It defaults to 0. With saved 2 and a click on 5, theme 2 is
                // unmarked, 5 is saved and marked.
                int saved = this.prefs.getInt("position", 0);
                if (saved < this.themes.size()) {
                    this.themes.get(saved).setSelected(false);
                }
                this.prefsEditor.putInt("position", position);
                // commit writes synchronously, so the index is stored before the listener runs.
                this.prefsEditor.commit();
            }
            this.themes.get(position).setSelected(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.themes.size();
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder themeViewHolder, int position) {
        // themeImages is indexed by the list position, so it needs at least as many entries as
        // themes.
        themeViewHolder.thumbImage.setImageResource(AppUtils.themeImages[position]);
        themeViewHolder.selectedOverlay.setVisibility(themes.get(position).isSelected() ? View.VISIBLE : View.GONE);
        themeViewHolder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_items_transition, viewGroup, false));
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        RelativeLayout selectedOverlay;

        ThemeViewHolder(View view) {
            super(view);
            thumbImage = view.findViewById(R.id.ivThumb);
            selectedOverlay = view.findViewById(R.id.layoutSelected);
        }
    }
}
