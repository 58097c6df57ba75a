/*
 * Shows one category's sticker files as a four-column grid in a full-screen black dialog and
 * returns the chosen sticker as a decoded bitmap. newInstance sets the style, the title, a copy of
 * the path list and the listener before the fragment is shown. onCreateView then builds the grid,
 * and its inner adapter reads that same stickerPaths list for its count, its image loads and its
 * tap lookup. Glide loads each file for display, while a tap decodes the full file with
 * BitmapFactory on the main thread.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordevex.status.videomaker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen grid of the stickers of one category (image files on disk). A tap decodes the file
 * and hands the bitmap to the listener; the listener closes the dialog. The close button just
 * closes it.
 */
public class StickerDialogFragment extends DialogFragment {

    /**
     * Receives the sticker the user picked.
     */
    public interface StickerDialogListener {
        void onAddStickerDialogResult(@NonNull Bitmap bitmap);
    }

    /**
     * These defaults hold when the fragment comes from the no-argument constructor, for example
     * when the system recreates it: the title is empty, the grid is empty and, with no listener,
     * taps do nothing.
     */
    private String categoryName = "";
    private ArrayList<String> stickerPaths = new ArrayList<>();
    private StickerDialogListener listener;

    public StickerDialogFragment() {
    }

    /**
     * A full-screen dialog for the category's sticker files. The list is copied.
     */
    public static StickerDialogFragment newInstance(String categoryName, ArrayList<String> stickerPaths, StickerDialogListener listener) {
        StickerDialogFragment fragment = new StickerDialogFragment();
        // The style has to be set before the dialog is created, so it is applied here rather than
        // in onStart.
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        fragment.categoryName = categoryName == null ? "" : categoryName;
        // Copying keeps later changes to the caller's list out of the grid; a null list throws a
        // NullPointerException here.
        fragment.stickerPaths = new ArrayList<>(stickerPaths);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Size and background are set in onStart because the window exists only once the dialog
        // has been created; MATCH_PARENT on both sides stretches it over the whole screen.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sticker_list, container, false);
        TextView title = view.findViewById(R.id.txtStickerCategory);
        title.setText(categoryName);
        view.findViewById(R.id.imgCloseStickerDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView stickerGrid = view.findViewById(R.id.rvStickerGrid);
        stickerGrid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        stickerGrid.setAdapter(new StickerGridAdapter());
        return view;
    }

    private class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker_grid, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Glide decodes the file off the main thread and sizes it to the ImageView, so large
            // sticker files do not stall scrolling.
            Glide.with(holder.itemView.getContext()).load(new File(stickerPaths.get(position))).into(holder.stickerImage);
        }

        @Override
        public int getItemCount() {
            return stickerPaths.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView stickerImage;

            ViewHolder(View itemView) {
                super(itemView);
                stickerImage = itemView.findViewById(R.id.imgStickerItem);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, not captured at bind, so it
                        // matches the current list; NO_POSITION means the item is not laid out or
                        // is being removed.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION || listener == null) {
                            return;
                        }
                        // decodeFile returns null for a missing or undecodable file; the tap is
                        // then ignored and the dialog stays open.
                        Bitmap bitmap = BitmapFactory.decodeFile(stickerPaths.get(position));
                        if (bitmap != null) {
                            listener.onAddStickerDialogResult(bitmap);
                        }
                    }
                });
            }
        }
    }
}
