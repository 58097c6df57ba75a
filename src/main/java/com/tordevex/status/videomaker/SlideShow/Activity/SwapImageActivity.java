/*
 * Lets the user reorder, delete, edit and add to the chosen images before building a slideshow.
 * The grid reads and writes the shared static list MyApplication.deletedPaths directly. Drag moves
 * rewrite its order, and a delete removes the entry from it and from MyApplication.selectedPaths.
 * onResume and onActivityResult redraw the grid after the gallery or editor screens return.
 * Pressing next copies every listed file, in order, into MyApplication.selectedImageDir as
 * img00.jpg, img01.jpg and so on. It then rebuilds the application's selected images from those
 * copies and asks the media scanner to index them. Last, it either returns RESULT_OK to the caller
 * or goes on, through an interstitial ad, to MultipleImagesActivity.
 */
package com.tordevex.status.videomaker.SlideShow.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MVMaster.Gallery.PhotoItem;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.EditImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import utils.AppUtils;

import touch.ItemTouchAdapter;
import touch.ItemTouchCallback;
import touch.ItemTouchListener;
import touch.ItemTouchViewHolder;

public class SwapImageActivity extends AppCompatActivity implements ItemTouchListener, View.OnClickListener {
    /**
     * Set in onCreate. onDestroy clears it only while it still points at this object, so a newer
     * screen's reference survives an older one being destroyed.
     */
    public static SwapImageActivity instance;
    private String TAG = SwapImageActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private SelectedImagesAdapter adapter;
    /**
     * Read from the "onActivity" extra, false when absent, and decides in finishWithResult whether
     * to return a result or move forward.
     */
    private boolean isFromActivity;
    private TextView nextText;
    /**
     * Kept so startDrag can begin a drag for the holder the adapter passes in.
     */
    private ItemTouchHelper itemTouchHelper;
    private ProgressBar progressBar;
    private ImageView backButton;
    private MyApplication app;
    private RelativeLayout addImageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_image);
        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        isFromActivity = getIntent().getBooleanExtra("onActivity", false);
        loadBannerAd();
        instance = this;
        // The memory cache is cleared here on the main thread. Glide requires the disk cache to be
        // cleared off the main thread, hence the separate thread.
        Glide.get(this).clearMemory();
        new Thread(this::clearGlideCache).start();
        backButton = findViewById(R.id.ivBack);
        nextText = findViewById(R.id.iv_next);
        addImageLayout = findViewById(R.id.ivAdd);
        nextText.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        nextText.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
        app = MyApplication.getInstance();
        // Stays true while this screen is in use and is reset only in finishWithResult.
        app.isExporting = true;
        recyclerView = findViewById(R.id.rvVideoAlbum);
        setupRecyclerView();
    }

    @Override
    protected void onDestroy() {
        // The static reference does not outlive this screen.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void loadBannerAd() {
        AdManager.getInstance(this).showBanner(findViewById(R.id.banner_container), findViewById(R.id.txtNoSpace));
    }

    /**
     * The copying runs on the main thread. Posting it 50 ms later lets the swap from the next
     * button to the progress bar be drawn before the thread is busy.
     */
    private void startSaving() {
        AppUtils.animateClick(nextText);

        // Only logs the current order; nothing is changed here.
        for (String path : MyApplication.deletedPaths) {
            Log.e(TAG, "sourceImagesWithEditedImgs ====>  " + path);
        }
        nextText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(this::copyImagesToTemp, 50);
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new SelectedImagesAdapter(this, this);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);

        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void clearGlideCache() {
        Glide.get(this).clearDiskCache();
    }

    /**
     * Copies in 1 KB chunks until read reports end of stream. The nested finally blocks close the
     * output and then the input even when a read or write throws. An existing dest file is
     * overwritten.
     */
    public static void copyFile(File source, File dest) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = in.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private void copyImagesToTemp() {
        // Clears the application's selection; going from the last index down keeps every remaining
        // index valid as entries are removed.
        for (int i = app.getSelectedImages().size() - 1; i >= 0; i--) {
            app.removeSelectedImage(i);
        }
        File selectedImgDir = MyApplication.selectedImageDir;
        if (!selectedImgDir.exists()) {
            selectedImgDir.mkdirs();
        }
        // Emptying the folder stops files from an earlier, longer selection from lingering. For
        // example, after 5 images were saved and 3 remain, img03.jpg and img04.jpg would otherwise
        // still be there.
        deleteFilesIn(selectedImgDir);

        ArrayList<String> copiedPaths = new ArrayList<>();
        for (int i = 0; i < MyApplication.deletedPaths.size(); i++) {
            File sourceFile = new File(MyApplication.deletedPaths.get(i));
            // The two-digit index follows list order: index 0 gives img00.jpg and index 12 gives
            // img12.jpg, while 100 and above get three digits.
            File destFile = new File(selectedImgDir, String.format("img%02d.jpg", i));
            // Added before the copy and taken out again in the catch, so only files that were
            // really written reach the media scan.
            copiedPaths.add(destFile.getAbsolutePath());

            PhotoItem photoItem = new PhotoItem();
            photoItem.setPath(destFile.getAbsolutePath());
            try {
                copyFile(sourceFile, destFile);
                // Only a copied image joins the selection.
                app.addSelectedImage(photoItem);
            } catch (IOException e) {
                e.printStackTrace();
                copiedPaths.remove(destFile.getAbsolutePath());
            }
        }
        // No MIME types are passed, and the completion callback does nothing.
        scanMediaFiles(copiedPaths.toArray(new String[copiedPaths.size()]));
        // Runs even when some copies failed, so the selection may be shorter than the list shown.
        finishWithResult();
    }

    private void finishWithResult() {
        app.isExporting = false;
        // When opened with "onActivity", the caller gets the original intent back with RESULT_OK.
        // Otherwise the ad manager is asked to show an ad and then open the next screen.
        if (isFromActivity) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            showInterstitialAd();
        }
    }

    /*Open gallery window to select photos from gallery.*/
    private void openGallery() {
        AppUtils.animateClick(addImageLayout);
        // Started without a request code; any images the gallery adds appear through onResume's
        // refresh.
        Intent intent = new Intent(this, PhotoGalleryActivity.class);
        // The gallery adds to this screen's selection and comes back here, rather than starting
        // over.
        intent.putExtra("onActivity", true);
        startActivity(intent);
    }

    /*Delete all files in the given directory*/
    void deleteFilesIn(File catDir) {
        // Deletes each entry directly inside the folder and ignores whether each delete succeeded.
        for (File file : catDir.listFiles()) {
            file.delete();
        }
    }

    void scanMediaFiles(String[] paths) {
        MediaScannerConnection.scanFile(this,
                paths,
                null,
                (scannedPath, uri) -> {
                });
    }

    private void navigateToMultipleImages() {
        startActivity(new Intent(SwapImageActivity.this, MultipleImagesActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("sdsjdklasd", " -==- " + app.getSelectedImages().size());
        // Puts the next button back and hides the progress bar, which startSaving changed, when
        // the user returns from a later screen.
        nextText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivAdd) {
            openGallery();
        } else if (id == R.id.ivBack) {
            onBackPressed();
        } else if (id == R.id.iv_next) {
            startSaving();
        }
    }

    private void showInterstitialAd() {
        // navigateToMultipleImages is handed to the ad manager as the action to run, together with
        // the shared innerCounter.
        AdManager.getInstance(this).showInterstitialAd(this::navigateToMultipleImages, AdManager.innerCounter);
    }

    private void removeImage(final int position, DialogInterface dialog, int which) {
        // The position comes from the binding of the clicked item, so it is checked against the
        // current size first. The path is read by index and removed by value from selectedPaths
        // before its own entry is removed by index. Reversing that order would drop the wrong path
        // from selectedPaths.
        if (position < MyApplication.deletedPaths.size()) {
            try {
                Log.e("spider-before", " selection ---- " + MyApplication.deletedPaths.get(position));
                MyApplication.selectedPaths.remove(MyApplication.deletedPaths.get(position));
                MyApplication.deletedPaths.remove(position);
                // A full refresh rather than notifyItemRemoved, so every holder is bound again and
                // its click listeners capture the new positions. For example, after deleting item
                // 1 of 3, the old item 2 becomes position 1.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showDeleteDialog(int position) {
        // Yes removes the image through removeImage; cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Alert!");
        builder.setMessage("Are you sure want to delete this image?");
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> removeImage(position, dialog, which));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code the edit button uses, so only a successful return from the
        // editor redraws the grid.
        if (resultCode == RESULT_OK && requestCode == 100) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // Errors while starting a drag are logged and the drag is skipped.
        try {
            itemTouchHelper.startDrag(viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps no list of its own: count, binding and moves all use MyApplication.deletedPaths, so
     * changes made on other screens show up after a notify call.
     */
    public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedImageViewHolder> implements ItemTouchAdapter {
        private final ItemTouchListener listener;
        /**
         * True only when the last onItemMove really changed the order; refreshIfChanged reads it.
         */
        Boolean hasChanged = false;
        private Activity activity;

        public SelectedImagesAdapter(Activity activity, ItemTouchListener listener) {
            MyApplication.getInstance();
            this.listener = listener;
            this.activity = activity;
        }

        /**
         * Any touch on the move handle starts a drag at once and consumes the event.
         */
        private boolean onItemTouch(SelectedImageViewHolder selectedImageholder, View v, MotionEvent ev) {
            listener.startDrag(selectedImageholder);
            return true;
        }

        private boolean onItemLongClick(SelectedImageViewHolder selectedImageholder, View v) {
            listener.startDrag(selectedImageholder);
            return true;
        }

        @Override
        public void refreshIfChanged() {
            if (hasChanged) {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRemoved(int position) {
            notifyItemRemoved(position);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Moving an item onto itself leaves the list as it is and clears hasChanged.
            if (fromPosition == toPosition) {
                hasChanged = false;
            } else {
                if (fromPosition > toPosition) {
                    // Moving up inserts a copy at the target and then removes the original, which
                    // the insert shifted one place right. For example, moving 4 to 1 in
                    // [a,b,c,d,e] gives [a,e,b,c,d,e] and then [a,e,b,c,d].
                    MyApplication.deletedPaths.add(toPosition, MyApplication.deletedPaths.get(fromPosition));
                    MyApplication.deletedPaths.remove(fromPosition + 1);
                } else {
                    // Moving down inserts after the target and then removes the original at its
                    // unshifted index. For example, moving 1 to 3 in [a,b,c,d,e] gives
                    // [a,b,c,d,b,e] and then [a,c,d,b,e].
                    MyApplication.deletedPaths.add(toPosition + 1, MyApplication.deletedPaths.get(fromPosition));
                    MyApplication.deletedPaths.remove(fromPosition);
                }
                notifyItemMoved(fromPosition, toPosition);
                hasChanged = true;
            }
            return true;
        }

        /**
         * Turns the file's EXIF orientation into a clockwise angle of 90, 180 or 270. Every other
         * orientation value, and any error while reading, gives 0.
         */
        public int getImageRotation(Context context, Uri imageUri, String path) {
            int angle = 0;
            try {
                context.getContentResolver().notifyChange(imageUri, null);
                File imageFile = new File(path);
                ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 270;
                        break;
                }
                Log.e("RotateImage", "Exif orientation: " + orientation);
                Log.e("RotateImage", "Rotate value: " + angle);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return angle;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(final SelectedImageViewHolder selectedImageholder, @SuppressLint(value = "RecyclerView") final int position) {
            Log.e("adsjkslak", " --> " + MyApplication.deletedPaths.get(position));

            Glide.with(activity).load(MyApplication.deletedPaths.get(position)).into(selectedImageholder.thumbImage);
            selectedImageholder.moveImage.setOnTouchListener((v, event) -> onItemTouch(selectedImageholder, v, event));
            selectedImageholder.thumbImage.setOnLongClickListener(v -> onItemLongClick(selectedImageholder, v));
            // The position captured here is the one from this binding; the full refreshes after
            // moves and deletes bind it again with the current index.
            selectedImageholder.closeImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppUtils.animateClick(v);
                    showDeleteDialog(position);
                }
            });
            selectedImageholder.editImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppUtils.animateClick(v);
                    String path = MyApplication.deletedPaths.get(position);
                    // The EXIF angle is sent to the editor with the path, so the editor gets the
                    // rotation without reading the file's metadata itself.
                    int rotate = getImageRotation(SwapImageActivity.this, Uri.fromFile(new File(path)), path);

                    Intent intent = new Intent(SwapImageActivity.this, EditImageActivity.class);
                    intent.putExtra("SELECTED_PHOTOS", path);
                    intent.putExtra("rotateImage", rotate);
                    intent.putExtra("is_arrange", "no");
                    intent.putExtra("selectedPos", position);
                    // onActivityResult matches this code to redraw the grid after an edit.
                    startActivityForResult(intent, 100);
                }
            });
        }

        @Override
        public SelectedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_selected_item1, parent, false));
        }

        @Override
        public int getItemCount() {
            // The grid always shows exactly as many items as the shared list holds.
            return MyApplication.deletedPaths.size();
        }

        /**
         * Holds the thumbnail and its move, delete and edit buttons. Its drag start and end
         * callbacks are empty, so a dragged item looks the same as the others.
         */
        public class SelectedImageViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
            private ImageView thumbImage;
            private ImageView moveImage;
            private ImageView closeImage;
            private ImageView editImage;

            SelectedImageViewHolder(View v) {
                super(v);
                thumbImage = v.findViewById(R.id.ivThumb);
                moveImage = v.findViewById(R.id.imgMove);
                closeImage = v.findViewById(R.id.imgClose);
                editImage = v.findViewById(R.id.imgEdit);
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
