/*
 * Shows one numbered slot per image path, and an empty string marks a slot with no picture yet.
 * setImages and setImagesText both replace the whole list and refresh it. Binding decodes a filled
 * path into a bitmap, or hides the image and shows a placeholder background. Tapping a slot calls
 * the hosting VideoCreatingActivity with the slot index, so the context passed in must be that
 * activity.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.MVMaster.Activity.VideoCreatingActivity;
import com.tordevex.status.videomaker.R;

import java.util.ArrayList;

public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.SelectImageViewHolder> {

    private String tag = ImageSelectAdapter.class.getSimpleName();
    /**
     * The setters store the caller's list by reference, so the caller's later edits appear after
     * the next refresh.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private Context context;

    public ImageSelectAdapter(Context context){
        this.context = context;
    }

    @Override
    public void onBindViewHolder(SelectImageViewHolder holder, int position) {
        // Slot numbers are 1-based, so position 0 shows "1".
        holder.numberText.setText(String.valueOf(position + 1));
        // An empty path means the slot is unfilled.
        if (!imagePaths.get(position).equals("")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes the whole file with default options and no downsampling. decodeFile returns
            // null when the file cannot be decoded, which leaves the image view blank.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(position), options);
            holder.selectedImage.setImageBitmap(bitmap);
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage.setVisibility(View.GONE);
            holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.selectimage_bg));
        }

        // The slot index is the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoCreatingActivity) context).pickImageForSlot(position);
            }
        });
    }

    @Override
    public SelectImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectImageViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.image_selection_adapter_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when the list is null.
        return imagePaths != null ? imagePaths.size() : 0;
    }

    /**
     * Behaves the same as setImagesText. Both swap in the new list and rebind every row.
     */
    public void setImages(ArrayList<String> imagePaths) {
        Log.e(tag, "setImages ==> size :: " +imagePaths.size());
        this.imagePaths = imagePaths;
        notifyDataSetChanged();
    }

    public void setImagesText(ArrayList<String> imagePaths) {
        Log.e(tag, "setImagesText ==> size :: " +imagePaths.size());
        this.imagePaths = imagePaths;
        notifyDataSetChanged();
    }

    class SelectImageViewHolder extends RecyclerView.ViewHolder{
        FrameLayout selectFrame;
        ImageView selectedImage, thumbnail;
         TextView numberText;

        SelectImageViewHolder(View itemView) {
            super(itemView);

            selectedImage = itemView.findViewById(R.id.iv_selected);
            selectFrame = itemView.findViewById(R.id.fl_image_select);
            numberText = itemView.findViewById(R.id.txtNumber);
            thumbnail = itemView.findViewById(R.id.thmub);
        }
    }
}
