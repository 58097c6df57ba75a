/*
 * Lets the user pick exactly maxSelection device images, browsed by parent folder, then crops them
 * one after another before opening the editor. A loader queries MediaStore images newest first.
 * onLoadFinished groups every existing non-GIF file into GalleryFolder entries, which feed a
 * horizontal folder strip and a three-column photo grid. Taps in the grid add or remove paths in
 * the static MyApplication.selectedPaths and deletedPaths lists, kept in the same order; those
 * lists also drive the horizontal selected strip and the "(n/max)" label. Crop results for request
 * code 101 are appended to pendingPaths until every selected path is cropped, then an interstitial
 * runs before the editor opens.
 */
package com.tordevex.status.videomaker.MVMaster.Gallery;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.Common.Custom.SqureRelativeLayout;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoCreatingActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoRouterActivity;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.request.RequestOptions;

import utils.AppUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GalleryActivity extends VideoRouterActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private static String TAG = GalleryActivity.class.getSimpleName();
    private RecyclerView folderRecycler;
    private GalleryActivity.FolderAdapter folderAdapter;
    private GalleryActivity.PhotoAdapter photoAdapter;
    private RecyclerView photosRecycler;
    ImageView backButton;
    private TextView nextButton;
    /**
     * Set in onCreate from item.getImageCount(). It is both the upper limit when adding and the
     * exact count proceedToCrop demands.
     */
    int maxSelection = 0;
    private MyApplication app;
    /**
     * Rebuilt from scratch on every load result. Both the folder strip and the photo grid index
     * into it.
     */
    private ArrayList<GalleryFolder> folders = new ArrayList<>();
    /**
     * Shared by both adapters. The PhotoAdapter constructor overwrites it, so building a grid
     * adapter also moves the folder highlight.
     */
    private int selectedFolderIndex = 0;
    private RecyclerView selectedRecycler;
    private LinearLayout selectedLayout;
    private TextView countText;
    private SelectedPhotoAdapter selectedAdapter;
    private ProgressBar loadingProgress, saveProgress;
    /**
     * Read from the "onActivity" extra. When true, a back press leaves the shared selection lists
     * untouched.
     */
    private boolean fromActivity;
    /**
     * Stays null if the Glide setup in onCreate throws, because the exception is only printed.
     */
    private RequestBuilder<Drawable> loadingGif;

    private void initViews() {
        loadingProgress = findViewById(R.id.progressBar);
        loadingProgress.setVisibility(View.VISIBLE);
        selectedLayout = findViewById(R.id.lv_recycleview);
        selectedLayout.setVisibility(View.GONE);
        backButton = findViewById(R.id.ivBack);
        nextButton = findViewById(R.id.txtNextGallery);
        folderRecycler = findViewById(R.id.recyclerFolder);

        photosRecycler = findViewById(R.id.recyclerPhotos);
        photosRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        selectedRecycler = findViewById(R.id.recyclerSelectedPhotos);
        countText = findViewById(R.id.tv_count);
        // Correct only because onCreate assigns maxSelection before calling initViews. With a
        // limit of 5 this shows "(0/5)".
        countText.setText("(0/" + maxSelection + ")");
        // Starts, or reconnects to, loader 0 with this activity as callbacks. Its results replace
        // the visible loading bar in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The adapter reads MyApplication.selectedPaths directly, so no data is handed to it here.
        selectedAdapter = new SelectedPhotoAdapter();
        selectedRecycler.setAdapter(selectedAdapter);

        saveProgress = findViewById(R.id.ProgressSaveDataGallery);
        saveProgress.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }


    private void goToNextScreen() {
        openEditor();
    }

    private void loadBanner() {
        AdManager adManager = AdManager.getInstance(this);
        adManager.showBanner(findViewById(R.id.banner_container), findViewById(R.id.txtNoSpace));
    }

    /**
     * With two or more pending crop paths the user goes to ArrangePhotosActivity. With zero or
     * one, VideoCreatingActivity opens directly.
     */
    private void openEditor() {

        if (MyApplication.pendingPaths.size() > 1) {
            startActivity(new Intent(GalleryActivity.this, ArrangePhotosActivity.class));
        } else
            startActivity(new Intent(GalleryActivity.this, VideoCreatingActivity.class));
    }

    /**
     * app.isInitialized is cleared even when the selection is incomplete. Selection must be
     * exactly maxSelection: with a limit of 5 and 4 picked, only the toast appears. On success the
     * progress bar replaces Next until onResume restores them.
     */
    private void proceedToCrop() {
        app.isInitialized = false;
        if (MyApplication.selectedPaths.size()==maxSelection) {
            saveProgress.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            // The Handler is created on the main thread inside a click, so redirectToCrop runs
            // there 50 ms later.
            new Handler().postDelayed(() -> redirectToCrop(), 50);
        } else Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();


    }

    /**
     * Starts CropActivity with no extras and without requesting a result, so this launch never
     * reaches onActivityResult.
     */
    private void redirectToCrop() {
        for (int i = 0; i < MyApplication.deletedPaths.size(); i++) {
            Log.e(TAG, "redirectToCrop ==>  " + i + " ==> " + MyApplication.deletedPaths.get(i));
        }
        startActivity(new Intent(GalleryActivity.this, CropActivity.class));

    }

    /**
     * Removes the same index from selectedPaths and deletedPaths, relying on both lists being
     * appended in step. An index at or past the list size changes nothing, but the strip is still
     * hidden if the selection is empty.
     */
    private void removeSelection(int adapterPosition) {
        if (adapterPosition < MyApplication.selectedPaths.size()) {
            try {
                for (int i = 0; i < MyApplication.selectedPaths.size(); i++) {
                    Log.e(TAG, "removeSelection ==> " + MyApplication.selectedPaths.get(i));
                }
                MyApplication.selectedPaths.remove(adapterPosition);
                MyApplication.deletedPaths.remove(adapterPosition);
                countText.setText("(" + MyApplication.selectedPaths.size() + "/" + maxSelection + ")");
                // The grid decides each overlay from selectedPaths.contains, so a full refresh
                // clears the removed photo's mark.
                photoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (MyApplication.selectedPaths.size() <= 0) {
            selectedLayout.setVisibility(View.GONE);
        }

    }

    /**
     * No projection or filter, so every image row is returned. DATE_ADDED DESC puts the newest
     * first, and that order carries into each folder's photo list.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

    }

    /**
     * A null cursor changes nothing and the loading bar stays visible. A row that throws is
     * skipped on its own; the rest still load.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            Boolean isFound = false;
            folders = new ArrayList<>();
            int pathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            // Position before the first row so the loop below also visits it
            cursor.moveToPosition(-1);
            int folderPosition = 0;
            while (cursor.moveToNext()) {
                try {
                    String absolutePathOfImage = cursor.getString(pathColumnIndex);

                    // The check matches ".gif" anywhere in the path, so it also drops files inside
                    // a folder whose name contains it.
                    if (!(absolutePathOfImage.contains(".gif"))) {
                        File parent = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))).getParentFile();
                        File f = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));

                        // Rows whose file no longer exists on disk are ignored, so a folder
                        // appears only if at least one of its files exists.
                        if (f.exists()) {
                            isFound = false;
                            // Linear search by parent path. Folders keep first-seen order, so the
                            // folder holding the newest image comes first. Rows /a/1.jpg,
                            // /b/2.jpg, /a/3.jpg give [a: 1, 3] and [b: 2].
                            for (int i = 0; i < folders.size(); i++) {
                                if (folders.get(i).getFolderPath().equals(parent.getAbsolutePath())) {
                                    isFound = true;
                                    folderPosition = i;
                                    break;
                                } else {
                                    isFound = false;
                                }

                            }

                            if (isFound) {
                                ArrayList<PhotoItem> photos = new ArrayList<>();
                                PhotoItem item = new PhotoItem();
                                item.setPath(absolutePathOfImage);
                                item.setSelected(false);
                                item.setCount(0);
                                // The folder's list is copied, extended and set back, rather than
                                // appended in place.
                                photos.addAll(folders.get(folderPosition).getPhotos());
                                photos.add(item);

                                folders.get(folderPosition).setPhotos(photos);
                            } else {
                                ArrayList<PhotoItem> photos = new ArrayList<>();
                                Log.e(TAG, "onLoadFinished ==> absolutePathOfImage ==> " + absolutePathOfImage);

                                PhotoItem item = new PhotoItem();
                                item.setPath(absolutePathOfImage);
                                item.setSelected(false);
                                item.setCount(0);

                                photos.add(item);

                                // Every folder is created holding one photo, so FolderAdapter can
                                // always read photos.get(0).
                                GalleryFolder folder = new GalleryFolder();
                                folder.setFolderPath(parent.getAbsolutePath());
                                folder.setPhotos(photos);

                                folders.add(folder);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            folderAdapter = new GalleryActivity.FolderAdapter();
            folderRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            folderRecycler.setAdapter(folderAdapter);


            // Creating it resets selectedFolderIndex to 0, so after each load the grid shows the
            // first, newest folder.
            photoAdapter = new GalleryActivity.PhotoAdapter(0);
            photosRecycler.setAdapter(photoAdapter);


            loadingProgress.setVisibility(View.GONE);


        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed activities are ignored, leaving the progress bar and Next button as
        // they were.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 101) {
            saveProgress.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            String cropUrl = intent.getStringExtra("cropUrl");
            // Each returned "cropUrl" is appended to pendingPaths, building the list openEditor
            // counts.
            MyApplication.pendingPaths.add(cropUrl);
            // pendingCount indexes deletedPaths. With maxSelection 3, successive results move it
            // 0→1 and 1→2, each time cropping deletedPaths at the new index. At 2 the test fails,
            // the count resets to 0 and the editor path starts.
            if (MyApplication.pendingCount < maxSelection-1) {
                MyApplication.pendingCount = MyApplication.pendingCount + 1;
                Intent cropIntent = new Intent(GalleryActivity.this, CropActivity.class);
                cropIntent.putExtra("mUrl", MyApplication.deletedPaths.get(MyApplication.pendingCount));
                startActivityForResult(cropIntent, 101);
            } else {
                MyApplication.pendingCount = 0;
                // goToNextScreen runs as the ad's completion callback, not straight away.
                AdManager.getInstance(this).showInterstitialAd(() -> {
                    goToNextScreen();
                }, AdManager.innerCounter);
            }
        }
    }

    /**
     * The first back press only closes a visible selected strip. Otherwise, unless the screen was
     * opened with "onActivity", all shared selection and pending state is cleared before leaving.
     */
    @Override
    public void onBackPressed() {
        if (selectedLayout.getVisibility() == View.VISIBLE) {
            selectedLayout.setVisibility(View.GONE);
        } else {
            if (!fromActivity) {
                MyApplication.selectedPaths.clear();
                MyApplication.deletedPaths.clear();
                app.getSelectedImages().clear();
                app.getPendingImages().clear();
                MyApplication.resetSelection();

            }
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The toolbar back icon finishes directly, skipping the clearing that onBackPressed does.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.txtNextGallery:
                proceedToCrop();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.white));

        app = MyApplication.getInstance();
        // Must be set before initViews, which prints the limit into the count label.
        maxSelection = item.getImageCount();
        MyApplication.resetSelection();
        try {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(Integer.MIN_VALUE).dontAnimate();
            loadingGif = Glide.with(this).load(Uri.parse("file:///android_asset/loading_gif.gif")).apply(options);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Read before initViews so onBackPressed already knows whether to keep the selection.
        fromActivity = getIntent().getBooleanExtra("onActivity", false);

        initViews();
        loadBanner();

    }

    /**
     * Shows the photos of folders[selectedFolderIndex]. The folder is picked by writing the shared
     * index rather than holding a private copy.
     */
    class PhotoAdapter extends RecyclerView.Adapter<GalleryActivity.PhotoAdapter.PhotoViewHolder> {

        public PhotoAdapter(int folderPosition) {
            selectedFolderIndex = folderPosition;
        }

        @Override
        public GalleryActivity.PhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GalleryActivity.PhotoAdapter.PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_image1, parent, false));
        }

        @Override
        public void onBindViewHolder(GalleryActivity.PhotoAdapter.PhotoViewHolder holder, int position) {
            try {
                RequestBuilder<Drawable> request = Glide.with(GalleryActivity.this).load(folders.get(selectedFolderIndex).getPhotos().get(position).getPath());
                // The loading GIF shows until the real image arrives. If loadingGif is null, no
                // placeholder is shown.
                request.thumbnail(loadingGif);
                request.into(holder.image);

                // This count-based visibility is overridden a few lines later; only membership in
                // selectedPaths decides whether the overlay shows. The count only supplies the
                // text.
                if (folders.get(selectedFolderIndex).getPhotos().get(position).getCount() == 0) {
                    holder.selectedLayout.setVisibility(View.GONE);
                } else {
                    holder.countText.setText("" + folders.get(selectedFolderIndex).getPhotos().get(position).getCount());
                    holder.selectedLayout.setVisibility(View.VISIBLE);

                }


                if (MyApplication.selectedPaths.contains(folders.get(selectedFolderIndex).getPhotos().get(position).getPath())) {
                    holder.selectedLayout.setVisibility(View.VISIBLE);

                } else
                    holder.selectedLayout.setVisibility(View.GONE);

                // The listener captures the bind-time position, so it acts on whichever photo sat
                // there when the row was bound.
                holder.itemLayout.setOnClickListener(view -> {
                    try {
                        if (!MyApplication.selectedPaths.contains(folders.get(selectedFolderIndex).getPhotos().get(position).getPath())) {
                            // The strip is shown before the limit check, so it also opens when an
                            // add is refused.
                            selectedLayout.setVisibility(View.VISIBLE);
                            // Only additions are limited. Removing is always allowed, so a full
                            // selection can still be changed.
                            if (MyApplication.selectedPaths.size() >= maxSelection) {
                                Toast.makeText(getApplicationContext(), "You can't select more than  " + maxSelection + " image.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            folders.get(selectedFolderIndex).getPhotos().get(position).select();
                            // Both lists gain the same path at the same moment, which keeps them
                            // index-aligned for removeSelection and for the crop loop.
                            MyApplication.selectedPaths.add(folders.get(selectedFolderIndex).getPhotos().get(position).getPath());
                            MyApplication.deletedPaths.add(folders.get(selectedFolderIndex).getPhotos().get(position).getPath());
                            countText.setText("(" + MyApplication.selectedPaths.size() + "/" + maxSelection + ")");
                            holder.selectedLayout.setVisibility(View.VISIBLE);

                            holder.countText.setText("" + folders.get(selectedFolderIndex).getPhotos().get(position).getCount());

                            selectedAdapter.notifyDataSetChanged();
                            selectedRecycler.smoothScrollToPosition(MyApplication.selectedPaths.size());
                        } else {
                            // remove(Object) drops the first matching path from each list. The
                            // item's count is zeroed so a later rebind shows no number.
                            MyApplication.selectedPaths.remove(folders.get(selectedFolderIndex).getPhotos().get(position).getPath());
                            MyApplication.deletedPaths.remove(folders.get(selectedFolderIndex).getPhotos().get(position).getPath());
                            folders.get(selectedFolderIndex).getPhotos().get(position).setCount(0);

                            if (MyApplication.selectedPaths.size() > 0) {
                                selectedLayout.setVisibility(View.VISIBLE);
                            } else {
                                selectedLayout.setVisibility(View.GONE);
                            }

                            countText.setText("(" + MyApplication.selectedPaths.size() + "/" + maxSelection + ")");
                            holder.selectedLayout.setVisibility(View.GONE);

                            holder.countText.setText("" + folders.get(selectedFolderIndex).getPhotos().get(position).getCount());

                            selectedAdapter.notifyDataSetChanged();
                            selectedRecycler.smoothScrollToPosition(MyApplication.selectedPaths.size());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            // Returns 0 when the index is out of range, for example when no folder was found and
            // folders is empty.
            if (selectedFolderIndex < folders.size())
                return folders.get(selectedFolderIndex).getPhotos().size();
            else return 0;
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            RelativeLayout selectedLayout;
            SqureRelativeLayout itemLayout;
            TextView countText;


            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.itemLayout);
                image = itemView.findViewById(R.id.imageview);
                selectedLayout = itemView.findViewById(R.id.lv_selected);
                countText = itemView.findViewById(R.id.tv_count);
            }
        }
    }

    /**
     * Each card shows the folder's first, newest photo, the folder's last path segment as its
     * name, and its photo count. Tapping a card swaps the grid to that folder.
     */
    class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_folder1, parent, false));
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            ArrayList<PhotoItem> photos = folders.get(position).getPhotos();
            String path = photos.get(0).getPath();
            try {
                Glide.with(getApplicationContext()).load(folders.get(position).getPhotos().get(0).getPath())
                        .into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (position == selectedFolderIndex)
                holder.hoverImage.setVisibility(View.VISIBLE);
            else
                holder.hoverImage.setVisibility(View.GONE);

            try {
                File file = new File(folders.get(position).getFolderPath());
                holder.folderName.setText(file.getName());
                holder.countText.setText("" + folders.get(position).getPhotos().size());
                holder.cardView.setOnClickListener(view -> {
                    try {
                        AppUtils.animateClick(holder.cardView);
                        // A fresh PhotoAdapter is built because the grid reads the folder through
                        // this shared index. notifyDataSetChanged then rebinds every card so the
                        // highlight moves.
                        selectedFolderIndex = position;
                        photoAdapter = new GalleryActivity.PhotoAdapter(selectedFolderIndex);
                        if (selectedFolderIndex == position)
                            holder.hoverImage.setVisibility(View.VISIBLE);
                        else
                            holder.hoverImage.setVisibility(View.GONE);

                        photosRecycler.setAdapter(photoAdapter);
                        photosRecycler.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        public class FolderViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            ImageView image;
            ImageView hoverImage;
            TextView folderName;
            TextView countText;

            public FolderViewHolder(View v) {
                super(v);
                cardView = v.findViewById(R.id.cardView);
                image = v.findViewById(R.id.imageview);
                hoverImage = v.findViewById(R.id.imageviewHover);
                folderName = v.findViewById(R.id.tv_foldername);
                countText = v.findViewById(R.id.tv_count);
            }
        }
    }

    /**
     * Lists selectedPaths in the order they were picked. Tapping a thumbnail or its cancel control
     * removes that entry through removeSelection.
     */
    public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedViewHolder> {


        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_image_recycle1, parent, false));
        }

        /**
         * The full refresh after removal rebinds every row, so positions captured by the click
         * listeners match the shortened list again.
         */
        private void onRemoveClick(int adapterPosition, View view) {
            removeSelection(adapterPosition);
            notifyDataSetChanged();
        }

        private void onCancelClick(int adapterPosition, View view) {
            removeSelection(adapterPosition);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, final int position) {
            try {
                Glide.with(getApplicationContext()).load(MyApplication.selectedPaths.get(position))
                        .into(holder.image);

                // Both handlers do the same thing: removing the selection at the bound position.
                holder.image.setOnClickListener(view -> onRemoveClick(position, view));
                holder.cancelLayout.setOnClickListener(v -> {
                    onCancelClick(position, v);
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return MyApplication.selectedPaths.size();
        }

        class SelectedViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            RelativeLayout cancelLayout;

            SelectedViewHolder(View v) {
                super(v);
                image = v.findViewById(R.id.imageview);
                cancelLayout = v.findViewById(R.id.imgCancel);
            }

        }
    }

    /**
     * Undoes proceedToCrop's swap when the user returns from the crop or editor screens. The null
     * check covers any call made before initViews has run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (saveProgress != null && nextButton != null) {
            saveProgress.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }
}
