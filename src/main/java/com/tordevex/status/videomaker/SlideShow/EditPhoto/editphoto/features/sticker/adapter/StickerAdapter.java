/*
 * Shows stickers stored as asset paths and reports the tapped one as a bitmap. Each bind decodes
 * the asset with AssetUtils and hands the bitmap to Glide for display, and a tap decodes the same
 * path again for the listener. The context, stickers and listener fields are not set by any
 * constructor, so they must be assigned before the adapter is attached and before any row is
 * tapped.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils.AssetUtils;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    public Context context;
    public List<String> stickers;
    public OnClickStickerListener listener;

    public interface OnClickStickerListener{
        void onStickerClick(Bitmap image);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.txt_vp_item_list);
            RelativeLayout relative = itemView.findViewById(R.id.sticker_wrapper);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Decodes the asset again at the row's current adapter position instead of reusing the
            // image shown in the row.
            listener.onStickerClick(AssetUtils.loadAssetBitmap(context, stickers.get(getAdapterPosition())));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.sticker_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The bitmap is built before Glide is called, so every bind reads the asset again,
        // including for recycled rows.
        Bitmap bitmap = AssetUtils.loadAssetBitmap(context, stickers.get(position));

        Glide.with(context)
                .load(bitmap)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

}
