/*
 * Lets the user pick photos from the device image store, grouped by folder, and passes the picks
 * on for a slideshow. onCreate builds the views and starts a cursor loader over MediaStore images,
 * newest first. onLoadFinished groups the rows into GalleryFolder entries by parent directory and
 * feeds three adapters: a horizontal folder strip, a three-column grid for the chosen folder, and
 * a strip of picked photos. Picks live in the static lists MyApplication.selectedPaths and
 * deletedPaths, which the grid and the strip read directly, so each adapter has to be refreshed
 * after those lists change. Next accepts 2 to 50 picks and either opens SwapImageActivity or, when
 * started with the "onActivity" extra, copies the picks into MyApplication.selectedImageDir as
 * numbered files, returns RESULT_OK and finishes.
 */
package com.tordevex.status.videomaker.SlideShow.Activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.Common.Custom.SqureRelativeLayout;
import com.tordevex.status.videomaker.MVMaster.Gallery.GalleryFolder;
import com.tordevex.status.videomaker.MVMaster.Gallery.PhotoItem;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import utils.AppUtils;

public class PhotoGalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private static String logTag = PhotoGalleryActivity.class.getSimpleName();
    private RecyclerView folderRecycler, photoRecycler, selectedRecycler;
    private TextView nextGalleryText, countText;
    private ProgressBar loadingProgress, saveProgress;
    /**
     * Folder list built by onLoadFinished, which replaces it with a new list on each load; the
     * folder strip and the photo grid both read it by index.
     */
    private ArrayList<GalleryFolder> folders = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private FolderAdapter folderAdapter;
    private SelectedPhotosAdapter selectedAdapter;
    /**
     * Index into folders of the folder shown in the grid. It starts at 0 and is written both by
     * the folder click handler and by every PhotoAdapter constructor.
     */
    private int selectedFolderIndex = 0;
    /**
     * Set in onCreate only when the activity is opened without the "onActivity" extra; while that
     * extra is absent it points at the most recent such instance.
     */
    public static Activity launchActivity;
    private LinearLayout selectedLayout;
    /**
     * True when started with the boolean extra "onActivity". It makes Next copy the picks and
     * return a result instead of opening SwapImageActivity, and it keeps the picks when the user
     * backs out.
     */
    private boolean fromOtherActivity;
    private MyApplication app;
    /**
     * Glide request for the bundled loading GIF, used as the placeholder thumbnail of each grid
     * cell; it stays null if building it threw in onCreate.
     */
    private RequestBuilder<Drawable> loadingRequest;
    ImageView backButton;

    /**
     * Places a banner through the AdManager singleton into banner_container, handing it txtNoSpace
     * as well.
     */
    private void setupAds() {
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        TextView txtNoSpace = findViewById(R.id.txtNoSpace);
        AdManager.getInstance(this).showBanner(bannerContainer, txtNoSpace);
    }

    /**
     * Starts SwapImageActivity without extras, so nothing about the picks travels in the intent
     * itself.
     */
    private void openSwapImage(){
        Intent intent = new Intent(getApplicationContext(), SwapImageActivity.class);
        startActivity(intent);
    }


    /**
     * Hides Next and shows the save spinner before the count check, so a second tap can't start
     * the work twice; both invalid-count branches restore the two views.
     */
    private void proceedWithImages() {
        saveProgress.setVisibility(View.VISIBLE);
        // initViews subtracts two from the displayed count only while this flag is false, so
        // clearing it here makes the next gallery screen opened after ad handling apply that
        // subtraction again.
        app.isInitialized = false;
        nextGalleryText.setVisibility(View.GONE);
        // Accepts only 2 to 50 picks: for example 1 pick or 51 picks shows a toast and stops,
        // while 2 or 50 picks go on.
        if (MyApplication.selectedPaths.size() < 2) {
            Toast.makeText(this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
            saveProgress.setVisibility(View.GONE);
            nextGalleryText.setVisibility(View.VISIBLE);
        } else if (MyApplication.selectedPaths.size() > 50) {
            Toast.makeText(this, "Max 50 Images", Toast.LENGTH_SHORT).show();
            saveProgress.setVisibility(View.GONE);
            nextGalleryText.setVisibility(View.VISIBLE);

        } else {
            if(fromOtherActivity)
            {
                countText.setText("(" + MyApplication.selectedPaths.size() + ")");
                selectedLayout.setVisibility(View.VISIBLE);
                // The Handler is created on the main thread, so the copy job runs on the main
                // looper about 50 ms later. setResult and finish below are called first, so the
                // result is returned before any file is written.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Removes entries from the end towards the start so each remaining index
                        // stays valid while removing.
                        for (int i = app.getSelectedImages().size() - 1; i >= 0; i--) {
                            app.removeSelectedImage(i);
                        }
                        File folder = MyApplication.selectedImageDir;
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        ArrayList<String> localPath = new ArrayList<>();
                        // In this branch the directory is expected to hold a numbered run img00 to
                        // imgNN from an earlier pass. The first file is kept as the opening image
                        // and the last becomes the closing image around the new copies.
                        if (app.isAdShown) {
                            // Keep the first image, park the last one as the end title and replace the rest
                            File[] files = folder.listFiles();
                            // Sorting by name puts the zero-padded img00, img01, ... files in
                            // numeric order; this holds for up to 100 files.
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File f1, File f2) {
                                    return f1.getName().compareTo(f2.getName());
                                }
                            });
                            // Relies on the directory holding at least one file; files[0] (img00)
                            // stays as the first slideshow path.
                            localPath.add(files[0].getAbsolutePath());
                            // Names the expected last file from the count: with 5 files img00 to
                            // img04 present this is img04.jpg.
                            File file = new File(folder.getAbsolutePath(), String.format("img%02d.jpg", files.length - 1));
                            Log.e(logTag, " ---- " + file.getAbsolutePath());
                            // Deletes every file between the first and the last, so only img00 and
                            // the last numbered file remain.
                            for (int i = 1; i < files.length - 1; i++) {
                                files[i].delete();
                            }
                            // Moves the last image out of the numbering so that the copies, which
                            // start at img01, can't overwrite it.
                            file.renameTo(new File(folder, "end_title.jpg"));
                            Log.e("onClick: spider", "totoal imag :" + MyApplication.selectedPaths.size());
                            for (int i = 0; i < MyApplication.selectedPaths.size(); i++) {
                                Log.e("spider-before", MyApplication.selectedPaths.get(i));

                            }

                            // Copies are numbered from img01 because img00 is kept; index is
                            // incremented before use, so 3 picks become img01, img02 and img03.
                            int index = 0;
                            for (int i = 0; i < MyApplication.selectedPaths.size(); i++) {
                                File originFile = new File(MyApplication.selectedPaths.get(i));
                                index++;
                                File copyFile = new File(folder, String.format("img%02d.jpg", index));
                                localPath.add(copyFile.getAbsolutePath());
                                try {
                                    // A failed copy is only printed; its path is still in
                                    // localPath and is still handed to the app.
                                    copyFile(originFile, copyFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            folder = MyApplication.selectedImageDir;
                            // Re-lists the directory after copying. With K picks it now holds
                            // img00, K copies and end_title.jpg, so its length is K+2.
                            File[] endFiles = folder.listFiles();
                            Arrays.sort(endFiles, new Comparator<File>() {
                                @Override
                                public int compare(File f1, File f2) {
                                    return f1.getName().compareTo(f2.getName());
                                }
                            });

                            File endTitleFile = new File(folder, "end_title.jpg");

                            // The closing image takes the number after the last copy: with 3 picks
                            // there are 5 files, so end_title.jpg becomes img04.jpg. This assumes
                            // the directory holds no other files.
                            File endImage = new File(folder, String.format("img%02d.jpg", endFiles.length - 1));
                            localPath.add(endImage.getAbsolutePath());
                            endTitleFile.renameTo(endImage);

                            // Rebuilds the app's selected list in the order opening image, copies,
                            // closing image, which is the order of localPath.
                            app.getSelectedImages().clear();
                            app.getPendingImages().clear();

                            for (int i = 0; i < localPath.size(); i++) {
                                Log.e("dadshjkahdjas", " =-==> " + localPath.get(i));

                                PhotoItem item = new PhotoItem();
                                item.setPath(localPath.get(i));
                                app.addSelectedImage(item);
                            }

                        } else {
                            // Without the ad path the directory is emptied and the picks are
                            // written from img00 upward in pick order. For example 2 picks give
                            // img00 and img01, each added to the app before its copy is made.
                            deleteFiles(folder);
                            for (int i = 0; i < MyApplication.selectedPaths.size(); i++) {
                                File originFile = new File(MyApplication.selectedPaths.get(i));
                                File copyFile = new File(folder, String.format("img%02d.jpg", i));
                                localPath.add(copyFile.getAbsolutePath());

                                PhotoItem item = new PhotoItem();
                                item.setPath(copyFile.getAbsolutePath());
                                app.addSelectedImage(item);
                                Log.e("spideronClick: ", "" + app.getSelectedImages().size());

                                try {
                                    copyFile(originFile, copyFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Hands every written path to the media scanner so the new files appear in
                        // MediaStore queries.
                        String[] imagePaths = localPath.toArray(new String[localPath.size()]);
                        scanMediaFiles(imagePaths);
                    }
                }, 50);
                // Returns the intent that started this activity as the result and closes it, while
                // the posted job is still pending.
                setResult(RESULT_OK, getIntent());
                finish();
            }
            else
            {
                // When opened directly, this activity stays on the stack and SwapImageActivity
                // opens about 50 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openSwapImage();
                    }
                }, 50);

            }

        }
    }

    /**
     * Removes index pos from both selectedPaths and deletedPaths, which a grid tap always appends
     * to together, so the two lists stay parallel. An out-of-range pos changes nothing, exceptions
     * are only printed, and the strip is hidden once no picks remain.
     */
    private void removeSelectedImage(int pos) {
        if (pos < MyApplication.selectedPaths.size()) {
            try {
                for (int i = 0; i < MyApplication.selectedPaths.size(); i++) {
                    Log.e(logTag, "removeSelection ==> " + MyApplication.selectedPaths.get(i));
                }
                MyApplication.selectedPaths.remove(pos);
                MyApplication.deletedPaths.remove(pos);
                countText.setText("(" + MyApplication.selectedPaths.size() + ")");
                // Rebinds the grid, whose selected overlay depends on whether a path is still in
                // selectedPaths.
                photoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        if (MyApplication.selectedPaths.size() <= 0) selectedLayout.setVisibility(View.GONE);
    }


    /**
     * Binds the views and layout managers, sets the count label and starts the image loader. It
     * reads app and fromOtherActivity, so onCreate must assign both before calling it.
     */
    private void initViews() {
        loadingProgress = findViewById(R.id.progressBar);
        loadingProgress.setVisibility(View.VISIBLE);
        selectedLayout = findViewById(R.id.lv_recycleview);
        selectedLayout.setVisibility(View.GONE);

        backButton = findViewById(R.id.ivBack);
        nextGalleryText = findViewById(R.id.txtNextGallery);

        folderRecycler = findViewById(R.id.recyclerFolder);
        RecyclerView.LayoutManager folderLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        folderRecycler.setLayoutManager(folderLayoutManager);


        photoRecycler = findViewById(R.id.recyclerPhotos);
        photoRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        selectedRecycler = findViewById(R.id.recyclerSelectedPhotos);

        RecyclerView.LayoutManager selectedLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedRecycler.setLayoutManager(selectedLayoutManager);

        countText = findViewById(R.id.tv_count);

        // The first time this runs after the ad path, it shows the count minus the opening and
        // closing images. For example 5 picks give 7 selected images, shown as "(5)".
        if(app.isAdShown && !app.isInitialized)
        {
            app.isInitialized = true;
            int size = app.getSelectedImages().size()-2;
            countText.setText("(" + size + ")");
        }
        else
        {
            countText.setText("(" + app.getSelectedImages().size() + ")");
        }

        // When opened with the extra, this overrides the label with the full selected-image count
        // and shows the strip at once.
        if(fromOtherActivity)
        {
            selectedLayout.setVisibility(View.VISIBLE);
            countText.setText("(" + app.getSelectedImages().size() + ")");
        }


        // Loader id 0 reports back to this activity. The folder and photo adapters are attached
        // only in onLoadFinished, later on, while the selected strip's adapter is attached right
        // away.
        this.getLoaderManager().initLoader(0, null,this);
        selectedAdapter = new SelectedPhotosAdapter();
        selectedRecycler.setAdapter(selectedAdapter);

        saveProgress = findViewById(R.id.ProgressSaveDataGallery);
        saveProgress.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        nextGalleryText.setOnClickListener(this);


    }

    /**
     * Asks the system scanner to index the given paths. Null MIME types let it infer the type from
     * each file, and the completion callback does nothing.
     */
    void scanMediaFiles(String[] paths) {
        MediaScannerConnection.scanFile(this, paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Shows one card per folder with its first photo, directory name and photo count, and
     * highlights the card at selectedFolderIndex. Tapping a card switches the grid to that folder.
     */
    class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

        FolderAdapter() {
            new SparseBooleanArray();
        }

        @Override
        public FolderAdapter.FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adepter_folder1, parent, false);
            return new FolderHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final FolderAdapter.FolderHolder holder, final int position) {


            // get(0) relies on every folder holding a photo; onLoadFinished creates a folder only
            // together with its first photo.
            ArrayList<PhotoItem> items = folders.get(position).getPhotos();
            String path = items.get(0).getPath();
            try {
                Glide.with(getApplicationContext()).load(folders.get(position).getPhotos().get(0).getPath()).into((holder).thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copies the bound position into a local for use inside the click lambda.
            int indexCount = position;
            if (position == selectedFolderIndex) {
                holder.hoverView.setVisibility(View.VISIBLE);
            } else {
                holder.hoverView.setVisibility(View.GONE);
            }
            try {
                File file = new File(folders.get(position).getFolderPath());
                (holder.folderName).setText(file.getName());
                (holder.countText).setText("" + folders.get(position).getPhotos().size());
                (holder.card).setOnClickListener(v -> {
                    try {
                        AppUtils.animateClick(holder.card);
                        selectedFolderIndex = indexCount;
                        // The new PhotoAdapter also writes selectedFolderIndex in its constructor,
                        // and the grid then reads that folder.
                        photoAdapter = new PhotoAdapter(indexCount);
                        if (position == selectedFolderIndex) {
                            holder.hoverView.setVisibility(View.VISIBLE);
                        } else {
                            holder.hoverView.setVisibility(View.GONE);
                        }
                        photoRecycler.setAdapter(photoAdapter);
                        photoRecycler.setVisibility(View.VISIBLE);
                        // Redraws every card so the previously highlighted folder loses its
                        // highlight.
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


        public class FolderHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail,hoverView;
            TextView countText, folderName;
            CardView card;

            public FolderHolder(View view) {
                super(view);
                card = view.findViewById(R.id.cardView);
                thumbnail = view.findViewById(R.id.imageview);
                hoverView = view.findViewById(R.id.imageviewHover);
                folderName = view.findViewById(R.id.tv_foldername);
                countText = view.findViewById(R.id.tv_count);


            }
        }
    }

    /**
     * Shows the photos of folders.get(selectedFolderIndex). Because the constructor writes that
     * shared field, creating an adapter also changes which folder any existing PhotoAdapter reads.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

        PhotoAdapter(int folderIndex) {
            selectedFolderIndex = folderIndex;
        }

        @Override
        public PhotoAdapter.PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adepter_image1, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoAdapter.PhotoHolder holder, final int position) {
            try {
                RequestBuilder<Drawable> load = Glide.with(PhotoGalleryActivity.this).load(folders.get(selectedFolderIndex).getPhotos().get(position).getPath());
                // The loading GIF shows in the cell until the full image arrives; if
                // loadingRequest is null, no placeholder is shown.
                load.thumbnail(loadingRequest);
                load.into(holder.thumbnail);

                // The order number is written only for items with a non-zero order. The visibility
                // chosen here is then replaced by the selectedPaths check below, so that check
                // alone decides the overlay.
                if (folders.get(selectedFolderIndex).getPhotos().get(position).getOrder() == 0) {
                    holder.selectedOverlay.setVisibility(View.GONE);
                } else {
                    holder.countText.setText("" + folders.get(selectedFolderIndex).getPhotos().get(position).getOrder());
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                }

                if (MyApplication.selectedPaths.contains(folders.get(selectedFolderIndex).getPhotos().get(position).getPath())) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedOverlay.setVisibility(View.GONE);
                }
                (holder.itemLayout).setOnClickListener(view -> {
                    // Each tap appends the path again: tapping one photo twice adds it twice to
                    // both static lists and shows it twice in the strip.
                    try {
                        selectedLayout.setVisibility(View.VISIBLE);
                        folders.get(selectedFolderIndex).getPhotos().get(position).markSelected();
                        MyApplication.selectedPaths.add(folders.get(selectedFolderIndex).getPhotos().get(position).getPath());
                        MyApplication.deletedPaths.add(folders.get(selectedFolderIndex).getPhotos().get(position).getPath());
                        countText.setText("("+MyApplication.selectedPaths.size()+")");
                        holder.selectedOverlay.setVisibility(View.VISIBLE);
                        // The badge shows the order read after markSelected, that is, whatever
                        // value that call leaves on the item.
                        holder.countText.setText("" + folders.get(selectedFolderIndex).getPhotos().get(position).getOrder());

                        selectedAdapter.notifyDataSetChanged();
                        // Scrolls to the entry just added, the last one of the strip.
                        selectedRecycler.smoothScrollToPosition(MyApplication.selectedPaths.size() - 1);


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
            // Returns 0 when the index is past the list, for example while folders is still empty
            // before the first load finishes.
            if (selectedFolderIndex < folders.size())

                return folders.get(selectedFolderIndex).getPhotos().size();
            else
                return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class PhotoHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            RelativeLayout selectedOverlay;
            TextView countText;
            SqureRelativeLayout itemLayout;

            public PhotoHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.itemLayout);
                thumbnail = itemView.findViewById(R.id.imageview);
                selectedOverlay = itemView.findViewById(R.id.lv_selected);
                countText = itemView.findViewById(R.id.tv_count);


            }
        }
    }

    /**
     * Strip of the picked paths in pick order, read straight from MyApplication.selectedPaths;
     * tapping a thumbnail removes the pick at that index.
     */
    public class SelectedPhotosAdapter extends RecyclerView.Adapter<SelectedPhotosAdapter.SelectedPhotoHolder> {

        @Override
        public SelectedPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adepter_image_recycle1, parent, false);
            return new SelectedPhotoHolder(itemView);
        }


        @Override
        public void onBindViewHolder(final PhotoGalleryActivity.SelectedPhotosAdapter.SelectedPhotoHolder holder, final int position) {
            try {
                Glide.with(getApplicationContext()).load(MyApplication.selectedPaths.get(position)).into((holder).thumbnail);
                (holder.thumbnail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the index captured at bind time. notifyDataSetChanged
                        // rebinds every item afterwards, so the remaining thumbnails get listeners
                        // with their shifted indices.
                        removeSelectedImage(position);
                        SelectedPhotosAdapter.this.notifyDataSetChanged();

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            return MyApplication.selectedPaths.size();
        }

        class SelectedPhotoHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;

            SelectedPhotoHolder(View itemView) {
                super(itemView);

                thumbnail = itemView.findViewById(R.id.imageview);

            }
        }
    }


    /**
     * The first back press only hides an open strip; the next one leaves. When opened directly,
     * leaving clears all pick state so the next visit starts empty, while a screen opened with the
     * extra keeps its picks.
     */
    @Override
    public void onBackPressed() {
        if (selectedLayout.getVisibility() == View.VISIBLE) {
            selectedLayout.setVisibility(View.GONE);
        } else {
            if(!fromOtherActivity)
            {
                MyApplication.selectedPaths.clear();
                MyApplication.deletedPaths.clear();
                app.getSelectedImages().clear();
                app.getPendingImages().clear();
            }

            // super.onBackPressed already finishes the activity; the extra finish call repeats the
            // request.
            super.onBackPressed();
            finish();
        }

    }

    /**
     * The on-screen back arrow finishes without clearing any picks, unlike the system back path.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.txtNextGallery:
                proceedWithImages();
                break;
        }

    }

    /**
     * Order matters: app and fromOtherActivity are set before initViews, which reads both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        setupAds();
        app = MyApplication.getInstance();


        try {
            // The GIF skips Glide's disk cache and is drawn without transformation.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).override(Integer.MIN_VALUE).dontTransform();
            loadingRequest = Glide.with(this).load(Uri.parse("file:///android_asset/loading_gif.gif")).apply(options);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        Intent intent = getIntent();

        // Defaults to false when the extra is absent.
        fromOtherActivity = intent.getBooleanExtra("onActivity",false);
        if(!fromOtherActivity)
        {
            launchActivity = this;
        }

        initViews();
    }

    /**
     * Queries every column of all external images, newest first by DATE_ADDED. As a result the
     * first folder is the one holding the newest image, and each folder's first photo, used as its
     * thumbnail, is its newest.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // With a null cursor nothing is built and the loading spinner stays visible.
        if (cursor != null) {
            Boolean isFolderExist = false;
            int folderIndex = 0;
            // Each load starts from fresh PhotoItems with order 0, so per-item order marks from a
            // previous load are dropped; selectedPaths still drives the overlays.
            this.folders = new ArrayList<>();
            // "_data" holds each image's file path.
            int dataColumnIndex = cursor.getColumnIndexOrThrow("_data");
            // Rewinds before iterating, so a cursor delivered again is read from its first row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                try {
                    String localPhotoPath = cursor.getString(dataColumnIndex);

                    // Skips any path containing ".gif" and any file no longer on disk.
                    if (!localPhotoPath.contains(".gif")) {
                        File parentFolder = new File(cursor.getString(cursor.getColumnIndexOrThrow("_data"))).getParentFile();

                        File file = new File(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                        if (file.exists()) {

                            Log.e(logTag, " --- folder path "+parentFolder.getAbsolutePath()+" =======> "+localPhotoPath);

                            // Linear search for an existing folder with the same parent path.
                            // isFolderExist ends true only on a match, with folderIndex pointing
                            // at it.
                            for (int i = 0; i < this.folders.size(); i++) {
                                if ((this.folders.get(i)).getFolderPath().equals(parentFolder.getAbsolutePath())) {
                                    isFolderExist = true;
                                    folderIndex = i;
                                    break;
                                } else {
                                    isFolderExist = false;
                                }
                            }
                            if (isFolderExist) {
                                // Appends the photo by copying the folder's list into a new list
                                // and setting it back, so photos keep cursor order within a
                                // folder.
                                ArrayList<PhotoItem> photos = new ArrayList<>();
                                PhotoItem photoItem = new PhotoItem();
                                photoItem.setPath(localPhotoPath);
                                photoItem.setChecked(false);
                                photoItem.setOrder(0);
                                photos.addAll((this.folders.get(folderIndex)).getPhotos());
                                photos.add(photoItem);

                                (this.folders.get(folderIndex)).setPhotos(photos);
                            } else {
                                ArrayList<PhotoItem> childList = new ArrayList<>();
                                PhotoItem photoItem = new PhotoItem();
                                photoItem.setPath(localPhotoPath);
                                photoItem.setChecked(false);
                                photoItem.setOrder(0);

                                childList.add(photoItem);

                                // The first photo seen in a directory creates its folder, which is
                                // why no folder is ever empty.
                                GalleryFolder galleryFolder = new GalleryFolder();
                                galleryFolder.setFolderPath(parentFolder.getAbsolutePath());
                                galleryFolder.setPhotos(childList);


                                this.folders.add(galleryFolder);


                            }
                        }


                    }
                } catch (Exception e) {
                    // A row that throws is printed and skipped; the scan goes on with the next
                    // row.
                    e.printStackTrace();
                }

            }
            this.folderAdapter = new FolderAdapter();
            folderRecycler.setAdapter(this.folderAdapter);
            // Starts the grid on the first folder, which also resets selectedFolderIndex to 0.
            this.photoAdapter = new PhotoAdapter(0);
            photoRecycler.setAdapter(this.photoAdapter);
            this.loadingProgress.setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * Returning from SwapImageActivity finds Next hidden and the spinner shown by
     * proceedWithImages, so both are restored here. The grid, the strip and the count are
     * refreshed from the static picks, which another screen may have changed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        for (int i = 0; i < MyApplication.selectedPaths.size(); i++) {
            Log.e("spider-before", MyApplication.selectedPaths.get(i));

        }

        if (this.saveProgress != null && this.nextGalleryText != null) {
            this.saveProgress.setVisibility(View.GONE);
            this.nextGalleryText.setVisibility(View.VISIBLE);

        }

        if (this.photoAdapter != null) {
            this.photoAdapter.notifyDataSetChanged();

        }

        if (this.selectedAdapter != null) {
            this.selectedAdapter.notifyDataSetChanged();

        }

        if (this.countText != null) {
            this.countText.setText("(" + MyApplication.selectedPaths.size() + ")");
        }


    }

    /**
     * Streams src into dst through a 1 KB buffer until read returns 0 or -1. The nested finally
     * blocks close the output and then the input even when a read or write throws, and the
     * exception still reaches the caller.
     */
    public void copyFile(File src, File dst) throws IOException {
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

    /**
     * Deletes each direct entry of folder without recursing. listFiles returns null for a path
     * that isn't a directory, so callers create the directory first, as proceedWithImages does.
     */
    void deleteFiles(File folder) {
        File[] files = folder.listFiles();
        for (File file : files) {
            file.delete();
        }
    }
}
