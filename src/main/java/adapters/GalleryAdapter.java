/*
 * Shows image files from a list of paths, decoding each file at full size on every bind, and
 * reports taps with the path of the tapped file. The adapter is attached as click listener once
 * for each created row view. The path travels through the view's tag, which onBindViewHolder
 * rewrites each time the view is reused, so a tap reports the path of the row currently shown.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> implements View.OnClickListener {

    private GalleryClickListener clickListener = null;
    private ArrayList<String> paths;

    /**
     * The context argument is not kept.
     */
    public GalleryAdapter(ArrayList<String> arrayList, Context context) {
        this.paths = arrayList;
    }

    public void onBindViewHolder(GalleryViewHolder galleryViewHolder, int position) {
        // decodeFile returns null for a missing or undecodable file, which leaves the thumbnail
        // empty.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(this.paths.get(position)).getAbsolutePath());
        galleryViewHolder.thumbnail.setImageBitmap(bitmap);
        galleryViewHolder.itemView.setTag(this.paths.get(position));
    }

    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gallery, viewGroup, false);
        inflate.setOnClickListener(this);
        return new GalleryViewHolder(inflate);
    }

    public void setClickListener(GalleryClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public int getItemCount() {
        return this.paths.size();
    }

    /**
     * Taps are dropped while no listener has been set. The path comes from the tag written at bind
     * time.
     */
    public void onClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onItemClick(view, (String) view.getTag());
        }
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_sticker);
        }
    }

    public interface GalleryClickListener {
        void onItemClick(View view, String path);
    }
}
