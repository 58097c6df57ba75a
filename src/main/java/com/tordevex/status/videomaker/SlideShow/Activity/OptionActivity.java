/*
 * Offers three ways to start a project (a camera shot, several gallery photos or one video) and
 * opens the matching editor with what the user picked. onCreate wires the three option rows, shows
 * a native ad and unpacks the bundled theme1.zip into app storage when its folder is missing.
 * onResume clears the shared selection state held in MyApplication, so each visit starts with
 * nothing selected. Taps go through onClick. Camera and video results come back through
 * onActivityResult: a video Uri has its duration read before VideoEditActivity opens, and a camera
 * image has its EXIF rotation read before EditImageActivity opens.
 */
package com.tordevex.status.videomaker.SlideShow.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.EditImageActivity;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;
import com.tordevex.status.videomaker.SlideShow.Utill.UnzipUtil;

import imagepicker.ImagePicker;

import utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OptionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The three tappable option rows. They are set in initViews and also passed to
     * AppUtils.animateClick when tapped.
     */
    private LinearLayout multipleImageLayout,singleImageLayout,videoLayout;
    /**
     * Last file handed back by the ImagePicker callback; it is written and read only inside
     * onImagePicked.
     */
    private File imageFile;

    /**
     * Uses findViewById, so it must run after setContentView, as onCreate does.
     */
    private void initViews() {
        singleImageLayout = findViewById(R.id.layoutSingleImage);
        multipleImageLayout = findViewById(R.id.layoutMultipleImage);
        videoLayout=findViewById(R.id.layoutVideo);
        multipleImageLayout.setOnClickListener(this);
        singleImageLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
    }
    private void loadBannerAd(){
        AdManager.getInstance(this).showNativeAd(findViewById(R.id.banner_container),
                findViewById(R.id.txtNoSpace));
    }

    private void openMultipleImages() {
        AppUtils.animateClick(multipleImageLayout);
        MyApplication.getInstance().setMediaListener(null);
        Intent photoPicker = new Intent(this, PhotoGalleryActivity.class);
        startActivity(photoPicker);
    }

    private void openCamera() {
        AppUtils.animateClick(singleImageLayout);
        // Type 0 is the value echoed back to the callbacks. The camera result returns with a
        // request code other than 444, so onActivityResult hands it to ImagePicker.handleResult.
        ImagePicker.startCamera(this, 0);
    }

    private void openVideoPicker() {
        AppUtils.animateClick(videoLayout);
        Intent intent;
        // Below API 23 there are no runtime permissions, so the picker opens straight away. On
        // newer versions without WRITE_EXTERNAL_STORAGE, the tap only requests it (request code 1)
        // and returns without opening the picker.
        if (Build.VERSION.SDK_INT < 23) {
            intent = new Intent(Intent.ACTION_PICK);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        } else {
            intent = new Intent(Intent.ACTION_PICK);
        }
        intent.setType("video/*");
        // Request code 444 is the value onActivityResult checks to choose the video branch.
        startActivityForResult(Intent.createChooser(intent, "Select Video"), 444);
    }

    // Reads the EXIF orientation of the file and returns the rotation in degrees.
    public int getImageRotation(Context context, Uri imageUri, String filepath) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(filepath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // A file with no orientation tag reads as ORIENTATION_NORMAL and so gives 0.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                // Flipped and transposed orientations, and normal, all leave rotate at 0.
                default:
                    break;
            }
            Log.e("RotateImage", "Exif orientation: " + orientation);
            Log.e("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A video pick (444) is handled only when RESULT_OK; every other request code, the
        // camera's included, goes to ImagePicker.handleResult whatever the result, so a camera
        // cancel reaches onCanceled.
        if (resultCode == RESULT_OK || requestCode != 444) {
            if(requestCode == 444){
                // A result with no Uri does nothing, and this screen stays open.
                if (data.getData() != null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(this, data.getData());
                    // METADATA_KEY_DURATION is a millisecond count as text, e.g. "15000" for a 15
                    // s clip, passed on as a long. A video without it is passed on as 0.
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long time = duration == null ? 0 : Long.parseLong(duration);
                    try {
                        // release is declared to throw IOException. The duration has already been
                        // read, so a failure here is only logged.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(this, VideoEditActivity.class);
                    // The extra holds the content Uri as a string, not a file system path.
                    intent.putExtra("path", data.getData().toString());
                    intent.putExtra("duration", time);
                    startActivity(intent);
                }
            }else{
                ImagePicker.handleResult(requestCode, resultCode, data, this, new ImagePicker.ImagePickerCallback() {
                    @Override
                    public void onImagePicked(File file, ImagePicker.ImageSource imageSource, int type) {
                        imageFile = file;
                        // The resolved path is used both for the EXIF read and for the extra, so
                        // the rotation matches the file the editor gets.
                        String imageFilePath = AppUtils.resolvePath(imageFile.getAbsolutePath());
                        // The result is 0, 90, 180 or 270 and is passed on as rotateImage. For
                        // example, an EXIF ROTATE_90 photo gives 90.
                        int rotate = getImageRotation(OptionActivity.this, Uri.fromFile(new File(imageFilePath)), imageFilePath);

                        Intent intent = new Intent(OptionActivity.this, EditImageActivity.class);
                        intent.putExtra("SELECTED_PHOTOS", imageFilePath);
                        intent.putExtra("rotateImage", rotate);
                        intent.putExtra("is_arrange", "yes");
                        startActivity(intent);
                    }

                    @Override
                    public void onCanceled(ImagePicker.ImageSource imageSource, int type) {
                        // Only a camera cancel deletes the file that ImagePicker.getCameraFile
                        // returns. Cancels from other sources leave files alone.
                        if (imageSource == ImagePicker.ImageSource.CAMERA) {
                            File file = ImagePicker.getCameraFile(OptionActivity.this);
                            if (file != null) {
                                file.delete();
                            }
                        }
                    }

                    @Override
                    public void onImagePickerError(Exception exc, ImagePicker.ImageSource imageSource, int type) {
                        exc.printStackTrace();
                    }
                });
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Views with any other id are ignored.
        switch (view.getId()) {
            case R.id.layoutSingleImage:
                openCamera();
                return;
            case R.id.layoutMultipleImage:
                openMultipleImages();
                return;
            case R.id.layoutVideo:
                openVideoPicker();
                return;
            default:
                return;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);
        initViews();
        loadBannerAd();
        MyApplication.getInstance().setMediaListener(null);
        // The existence of the theme1 folder is the only guard. Once it exists, the unzip is
        // skipped on every later launch; an IOException while unzipping is only logged.
        File themeFile = new File(StorageUtil.getStorageDir(this) + "/theme1");
        if (!themeFile.exists()){
            try {
                UnzipUtil.unzip(getAssets().open("theme1.zip"), StorageUtil.getStorageDir(this) + "/theme1");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setMediaListener(null);
        // Coming back to this screen drops any earlier selection: paths, deleted paths, shared
        // text, selected and pending images.
        MyApplication.selectedPaths.clear();
        MyApplication.deletedPaths.clear();
        MyApplication.sharedText = "";
        MyApplication.getInstance().getSelectedImages().clear();
        MyApplication.getInstance().getPendingImages().clear();
        // After being cleared, the selected list is also replaced with a new empty list.
        MyApplication.getInstance().setSelectedImages(new ArrayList<>());
    }
}
