/*
 * Shows one tile per theme directory, using an image file inside each directory as its thumbnail.
 * The tile whose directory name matches MyApplication.defaultThemeName, ignoring case, shows a
 * check. Taps on a tile's frame layout report the adapter position to the ItemClickListener given
 * through setClickListener, which must be set before the first tap.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import java.io.File;
import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    private Context context;
    private ArrayList<File> files;
    private ItemClickListener clickListener;



    public ThemeAdapter(ArrayList<File> list, Context mContext) {
        this.files = list;
        this.context = mContext;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, final int position) {
        // The main layout is made visible on every bind.
        holder.mainLayout.setVisibility(View.VISIBLE);

        // getName() gives the last path segment. For example, a directory ending in "Love" matches
        // a default name of "love".
        if (MyApplication.defaultThemeName.equalsIgnoreCase(new File(files.get(position).getAbsolutePath()).getName())) {
            holder.checkLayout.setVisibility(View.VISIBLE);
        } else {
            holder.checkLayout.setVisibility(View.GONE);
        }

        // The thumbnail path is the directory plus "/" plus the theme_img_name string resource.
        // decodeFile returns null when that file is missing, which leaves the tile without an
        // image.
        String thumbPath = files.get(position).getAbsolutePath() + "/" + context.getResources().getString(R.string.theme_img_name);
        Bitmap b = BitmapFactory.decodeFile(thumbPath, new BitmapFactory.Options());
        holder.thumbnail.setImageBitmap(b);

    }


    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_themes, parent, false);

        return new ThemeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout checkLayout, mainLayout ,  frameLayout;
        ImageView thumbnail;

        ThemeViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.ivThumb);
            checkLayout = view.findViewById(R.id.imgCheck);
            mainLayout = view.findViewById(R.id.relMain);

            frameLayout = view.findViewById(R.id.frameItemLayout);
            // One listener is set per created holder. The position is read at tap time, not
            // captured at bind time.
            frameLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition reflects the row's current place. It can be
            // RecyclerView.NO_POSITION (-1) while a layout update is pending.
            clickListener.onItemClick(getAdapterPosition());
        }

    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }


}
