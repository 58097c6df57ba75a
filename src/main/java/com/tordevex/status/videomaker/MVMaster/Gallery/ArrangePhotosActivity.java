/*
 * Shows the photos queued in MyApplication.pendingPaths in a three-column grid and lets the user
 * reorder them by dragging. The adapter reads and reorders that static list in place, so the grid
 * and the final order always come from the same data. Next copies the files in their current order
 * into MyApplication.selectedImageDir as numbered JPEGs, registers each copy as a selected image,
 * asks the media scanner to index them and opens VideoCreatingActivity. The application's
 * isExporting flag is raised in onCreate and lowered when that screen is started.
 */
package com.tordevex.status.videomaker.MVMaster.Gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoCreatingActivity;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import utils.AppUtils;
import cache.CacheStrategy;
import touch.ItemTouchAdapter;
import touch.ItemTouchCallback;
import touch.ItemTouchListener;
import touch.ItemTouchViewHolder;

public class ArrangePhotosActivity extends AppCompatActivity implements ItemTouchListener, View.OnClickListener {
    private PhotoGridAdapter adapter;
    private ItemTouchHelper touchHelper;
    private RecyclerView recyclerView;
    private MyApplication app;
    private ProgressBar progressBar;
    private String tag = ArrangePhotosActivity.class.getSimpleName();
    ImageView backButton;
    private LinearLayout nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_arrange_photos);
        showBannerAd();

        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.white));

        // The memory cache is cleared here on the main thread. Glide requires clearDiskCache to
        // run off the main thread, which is why it gets a separate thread.
        Glide.get(this).clearMemory();

        new Thread(() -> Glide.get(this).clearDiskCache()).start();

        backButton = findViewById(R.id.imgBackArrange);
        backButton.setOnClickListener(this);

        nextButton = findViewById(R.id.imgNextArrange);
        nextButton.setVisibility(View.VISIBLE);

        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);

        nextButton.setOnClickListener(this);

        app = MyApplication.getInstance();

        // Raised while this screen is open; startVideoCreating lowers it again before handing
        // over.
        app.isExporting = true;

        recyclerView = findViewById(R.id.recyclerArrangeImages);
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e(tag, " -==- " + app.getSelectedImages().size());
        // Undoes the swap made by onNextClicked, so a user returning here can press Next again.
        // The adapter then rebinds from the current pendingPaths.
        nextButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Copies src to dst in 1 KB chunks until read signals end of file, overwriting any existing
     * dst. The nested finally blocks close the output before the input, and they still close the
     * input if opening dst throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private void startVideoCreating() {
        app.isExporting = false;

        Intent intent = new Intent(this, VideoCreatingActivity.class);
        startActivity(intent);
    }

    private void setupRecyclerView() {
        // Three columns, scrolling vertically.
        int gridSpanCount = 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, gridSpanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new PhotoGridAdapter(this, this);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);

        // The callback is built around this adapter, which implements ItemTouchAdapter. Attaching
        // the helper to the list is what lets startDrag begin a drag on a holder.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(adapter);
        touchHelper = new ItemTouchHelper(itemTouchCallback);
        touchHelper.attachToRecyclerView(recyclerView);

    }

    /**
     * Deletes each entry listed in dir. File.delete returns false, without throwing, for a
     * subdirectory that is not empty.
     */
    void clearDirectory(File dir) {
        for (File f : dir.listFiles())
            f.delete();
    }

    private void saveImagesToDisk() {
        // Empties the application's selected image list from the last index down, so each removal
        // leaves the indices still to be removed unchanged.
        for (int i = app.getSelectedImages().size() - 1; i >= 0; i--)
            app.removeSelectedImage(i);

        File dir = MyApplication.selectedImageDir;
        if (!dir.exists())
            dir.mkdirs();

        // Old files are deleted first, so no image from an earlier run is left beside the new
        // numbering.
        clearDirectory(dir);

        // Track paths for rescanning
        ArrayList<String> pathsToScan = new ArrayList<>();

        for (int i = 0; i < MyApplication.pendingPaths.size(); i++) {

            File originFile = new File(MyApplication.pendingPaths.get(i));
            // Names follow the current order of pendingPaths and use at least two digits: index 0
            // becomes img00.jpg, index 12 becomes img12.jpg, and index 100 widens to img100.jpg.
            File newFile = new File(dir, String.format("img%02d.jpg", i));

            pathsToScan.add(newFile.getAbsolutePath());

            PhotoItem item = new PhotoItem();
            item.setImagePath(newFile.getAbsolutePath());

            // The selected entry is added before the copy, so it stays in the list even when
            // copyFile throws and only the stack trace is printed.
            app.addSelectedImage(item);
            try {
                copyFile(originFile, newFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Scan media files after copying
        scanMediaFiles(pathsToScan.toArray(new String[pathsToScan.size()]));
    }

    /**
     * Asks the media scanner to index the given files with no MIME types. The completion callback
     * does nothing with the path or URI it receives.
     */
    void scanMediaFiles(String[] paths) {
        MediaScannerConnection.scanFile(
                this,
                paths,
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // scan completed
                    }
                });
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the holder to the ItemTouchHelper; any exception is printed rather than passed on.
        try {
            touchHelper.startDrag(viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the normal back handling, also finishes the crop screen if CropActivity holds one
        // as current.
        if (CropActivity.currentActivity != null)
            CropActivity.currentActivity.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBackArrange:
                onBackPressed();
                break;
            case R.id.imgNextArrange:
                onNextClicked();
                break;
            default:
                break;
        }
    }

    private void showBannerAd() {
        AdManager.getInstance(this).showBanner(findViewById(R.id.banner_container), findViewById(R.id.txtNoSpace));
    }

    private void onNextClicked() {
        for (String path : MyApplication.pendingPaths) {
            Log.e(tag, " --- " + path);
        }

        // Swaps the Next button for the progress bar; onResume restores both.
        AppUtils.disableView(nextButton);
        nextButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The copy is posted to a handler on the main thread with a 50 ms delay. It therefore runs
        // after this click handler returns, after the creation screen has already been requested
        // on the next line.
        new Handler().postDelayed(() -> saveImagesToDisk(), 50);
        startVideoCreating();
    }


    public class PhotoGridAdapter extends RecyclerView.Adapter<ArrangePhotosActivity.PhotoGridAdapter.PhotoViewHolder> implements ItemTouchAdapter {

        /**
         * True only when the latest onItemMove actually reordered the list; refreshIfChanged then
         * rebinds every item.
         */
        Boolean changed = false;

        @Override
        public void refreshIfChanged() {
            if (changed)
                notifyDataSetChanged();
        }

        private final ItemTouchListener listener;
        private Activity activity;

        public PhotoGridAdapter(Activity activity, ItemTouchListener listener) {
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        public void onItemRemoved(int index) {
            // Only notifies the view; the list itself is left as it is.
            this.notifyItemRemoved(index);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {

            changed = false;

            if (fromPosition == toPosition) {
                changed = false;
                return true;
            }

            // Moving up, for example [A,B,C,D] from 3 to 1: D is inserted at 1, giving
            // [A,D,B,C,D]. The original D, now pushed to index 4, is removed, leaving [A,D,B,C].
            if (fromPosition > toPosition) {
                MyApplication.pendingPaths.add(toPosition, MyApplication.pendingPaths.get(fromPosition));
                MyApplication.pendingPaths.remove(fromPosition + 1);
            } else {
                // Moving down, for example [A,B,C,D] from 0 to 2: A is inserted at 3, giving
                // [A,B,C,A,D]. Index 0 is then removed, leaving [B,C,A,D] with A at 2.
                MyApplication.pendingPaths.add(toPosition + 1, MyApplication.pendingPaths.get(fromPosition));
                MyApplication.pendingPaths.remove(fromPosition);
            }

            changed = true;
            // The list is already reordered when the view is told of the move. True is returned
            // for every move, including a move onto itself.
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }


        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(ArrangePhotosActivity.PhotoGridAdapter.PhotoViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            Log.e(tag, " --> " + MyApplication.pendingPaths.get(position));
            // The thumbnail is loaded from the original path in pendingPaths, not from the copies
            // that saveImagesToDisk makes.
            Glide.with(activity).load(MyApplication.pendingPaths.get(position)).diskCacheStrategy(CacheStrategy.THUMBNAIL).into(holder.thumb);

            holder.editButton.setOnClickListener(view -> {
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // A long press on the thumbnail, or any touch on the move handle, starts a drag
            // through the activity's startDrag. Returning true consumes the event.
            holder.thumb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PhotoGridAdapter.this.listener.startDrag(holder);
                    return true;
                }
            });

            holder.moveButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    PhotoGridAdapter.this.listener.startDrag(holder);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // This is the same list that onItemMove reorders, so the count and positions stay in
            // step with the moves.
            return MyApplication.pendingPaths.size();
        }

        @Override
        public ArrangePhotosActivity.PhotoGridAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArrangePhotosActivity.PhotoGridAdapter.PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_selected_item, parent, false));
        }

        /**
         * Looks up the thumbnail and the three icon views from grid_selected_item once for each
         * holder.
         */
        public class PhotoViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
            private ImageView thumb;
            private ImageView editButton, moveButton, deleteButton;

            PhotoViewHolder(View view) {
                super(view);
                thumb = view.findViewById(R.id.ivThumb);
                editButton = view.findViewById(R.id.imgEdit);
                moveButton = view.findViewById(R.id.imgMove);
                deleteButton = view.findViewById(R.id.imgDelete);
            }

            @Override
            public void onItemSelected() {

            }

            @Override
            public void onItemClear() {

            }
        }
    }
}
