/*
 * Shows frame thumbnails decoded from app asset files, with row 0 drawn as a "none" tile, and
 * reports taps to a FrameCallback. assetPaths supplies each row's image while frames supplies the
 * row count, so assetPaths needs at least frames.size() entries. A tap passes the position to the
 * callback, records it as the checked row and rebinds every row. applyFrame works apart from the
 * list views: it moves the selected flag between ThemeItem objects and stores the chosen index in
 * the "frame" preferences file.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.R;

import db.FrameCallback;

import model.ThemeItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FrameAssetAdapter extends RecyclerView.Adapter<FrameAssetAdapter.AssetViewHolder> {


    private String[] assetPaths;
    private FrameCallback callback;
    /**
     * -1 means no row shows the check mark, because onBindViewHolder compares every position
     * against this value.
     */
    private int selectedPosition = -1;
    private ArrayList<ThemeItem> frames;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    public FrameAssetAdapter(String[] assetPaths, ArrayList<ThemeItem> list, Context context, FrameCallback listener) {
        this.assetPaths = assetPaths;
        this.frames = list;
        Log.d("sadsakjdhsajkda", " --- <" + this.assetPaths.length+ " ---> " + this.frames.size());
        this.callback = listener;

        // The private "frame" preferences file holds only the "position" key, which applyFrame
        // reads and writes.
        this.preferences = context.getSharedPreferences("frame", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
        this.context = context;
    }

    private void onFrameClick(int position, View view) {
        callback.onFrameSelected(position);
        // Row 0 is the "none" tile, so it is stored as -1 and no row gets a check. For example,
        // tapping row 3 stores 3 and tapping row 0 stores -1.
        this.selectedPosition = position <= 0 ? -1 : position;
        // A full rebind is needed so the row checked before loses its mark as well as the new row
        // gaining one.
        notifyDataSetChanged();
    }

    /**
     * Opens the file through the resources' AssetManager and decodes it. The result is null when
     * the asset cannot be opened or decoded, and a null bitmap leaves the ImageView empty. It runs
     * on every bind, so each row is decoded again whenever it is rebound.
     */
    public Bitmap loadAssetBitmap(Context context, String assetPath) {
        InputStream stream;
        Bitmap bitmap = null;
        try {
            stream = context.getResources().getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public int getItemCount() {
        return this.frames.size();
    }

    /**
     * Clears the flag on the frame at the saved index (default 0), saves the new index, then sets
     * the flag on the new frame. For example, with 2 saved, applyFrame(5) unflags frame 2, saves 5
     * and flags frame 5. With one frame or fewer, nothing is unflagged or saved. An out-of-range
     * index throws IndexOutOfBoundsException, which the catch only logs, so the flags can end half
     * updated.
     */
    public void applyFrame(int position) {
        try {
            if (this.frames.size() > 1) {
                this.frames.get(this.preferences.getInt("position", 0)).setSelected(false);
                this.editor.putInt("position", position);
                // commit writes synchronously, so the new index is stored before the next flag is
                // set.
                this.editor.commit();
            }
            this.frames.get(position).setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBindViewHolder(AssetViewHolder assetViewHolder, final int position) {
        // The image is looked up by the same index as frames. Row 0 is decoded too, although its
        // card is hidden below.
        assetViewHolder.thumbnail.setImageBitmap(loadAssetBitmap(this.context, this.assetPaths[position]));

        if (position == 0) {
            assetViewHolder.cardLayout.setVisibility(View.GONE);
            assetViewHolder.noneLayout.setVisibility(View.VISIBLE);
        } else {

            assetViewHolder.cardLayout.setVisibility(View.VISIBLE);
            assetViewHolder.noneLayout.setVisibility(View.GONE);
        }


        // INVISIBLE keeps the check's space in the layout, so rows do not change size when the
        // selection moves.
        if (this.selectedPosition == position) {
            assetViewHolder.checkLayout.setVisibility(View.VISIBLE);
        } else {
            assetViewHolder.checkLayout.setVisibility(View.INVISIBLE);
        }

        // The position is captured at bind time. Every selection change calls
        // notifyDataSetChanged, which rebinds rows with fresh positions.
        assetViewHolder.itemView.setOnClickListener(view -> onFrameClick(position, view));
    }

    public AssetViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AssetViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_items_fream, viewGroup, false));
    }

    class AssetViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        RelativeLayout checkLayout;
        RelativeLayout cardLayout;
        LinearLayout noneLayout;

        AssetViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ivThumb);
            checkLayout = view.findViewById(R.id.imgCheck);
            cardLayout = view.findViewById(R.id.cardFrame);
            noneLayout = view.findViewById(R.id.llNone);
        }
    }
}
