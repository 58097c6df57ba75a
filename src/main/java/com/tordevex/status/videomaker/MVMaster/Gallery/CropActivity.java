/*
 * Crops or fits one image at a time to the size in cropSize, then saves the result. onCreate picks
 * the first path and calls loadImage. LoadImageTask decodes the image off the main thread, caps it
 * at 1280 px, applies the EXIF rotation and saves a working copy to filePath. It then shows crop
 * mode and calls setupCropView. Done either crops the working copy at a fixed ratio or captures
 * the fitted image over its blurred copy, scales it to cropSize and saves it. onImageProcessed
 * then loads the next path or leaves the screen. The index cropCounter and the per-image state
 * (filePath, originalBitmap, cropOutput, cropMode) are shared by all these steps and replaced on
 * each load.
 */
package com.tordevex.status.videomaker.MVMaster.Gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.simplecropview.CropImageView;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoCreatingActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoRouterActivity;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import java.io.File;
import java.util.ArrayList;

import callback.ImageLoadListener;
import exif.ExifReader;
import imaging.BitmapUtils;
import imaging.BlurProcessor;
import imaging.OutputFile;
import model.CategoryResponse;
import utils.AppUtils;

/**
 * Crops or fits each path in MyApplication.deletedPaths, one at a time, to the size in cropSize.
 * Each saved result is collected in MyApplication.pendingPaths before moving on.
 * Started with the extra "mUrl" (a file or content Uri, or a path) it crops only that image, leaves
 * pendingPaths alone and returns the saved path as the String extra "cropUrl".
 */
public class CropActivity extends VideoRouterActivity {

    private String TAG = CropActivity.class.getSimpleName();
    CropImageView cropView;
    ImageView imageView;
    ImageView backButton;
    /**
     * Rotated, size-capped bitmap from the latest load; both modes and every blur render start
     * from it.
     */
    private Bitmap originalBitmap;
    ImageView blurBackground;
    RelativeLayout nextLayout;
    LinearLayout fullLayout;
    TextView doneButton;
    FrameLayout blurLayout;
    SeekBar blurSeekBar;
    /**
     * Rebuilt by each loadImage call; supplies the save name and the aspect ratio that
     * setupCropView uses to size blurLayout.
     */
    private OutputFile cropOutput;
    /**
     * Target output size, the same for every image; assigned in bindViews, which must run before
     * loadImage reads it.
     */
    private CategoryResponse.Category cropSize;
    /**
     * Working copy written by LoadImageTask on its worker thread; decodeCropFile and the crop
     * branch of Done read it, not the source path.
     */
    private String filePath;
    ProgressBar loadProgress, cropProgress;
    TextView countText;

    /**
     * Chooses the Done branch: true crops the working copy, false captures blurLayout. loadImage
     * resets it to true because each load shows crop mode first.
     */
    private boolean cropMode = true;

    AppCompatTextView cropButton, fullButton;
    private Uri imageUri;
    /**
     * cropCounter indexes MyApplication.deletedPaths; totalCount is that list's size, or 1 for a
     * single image.
     */
    int cropCounter = 0, totalCount;
    // The one image to crop for a caller that waits for the result, or null.
    private String singleUrl;
    /**
     * Set to this instance in onCreate and never cleared here.
     */
    public static Activity currentActivity;

    Bitmap croppedBitmap;
    private Bitmap scaledBitmap, decodedBitmap;

    /**
     * Runs after every load, so the listeners below are replaced with fresh instances each time.
     */
    private void setupCropView() {
        loadProgress.setVisibility(View.GONE);
        nextLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) blurLayout.getLayoutParams();
        int wPixelInPx = Resources.getSystem().getDisplayMetrics().widthPixels;
        int hPixelInPx = Resources.getSystem().getDisplayMetrics().heightPixels;
        int width, height;
        // Fit the output aspect ratio into the screen's shorter side
        if (wPixelInPx < hPixelInPx) {
            width = wPixelInPx;
            height = wPixelInPx * cropOutput.getHeight() / cropOutput.getWidth();
        } else {
            width = hPixelInPx * cropOutput.getWidth() / cropOutput.getHeight();
            height = hPixelInPx;
        }
        params.width = width;
        params.height = height;
        blurLayout.setLayoutParams(params);

        cropButton.setOnClickListener(new CropModeClickListener());
        fullButton.setOnClickListener(new FullModeClickListener());
        doneButton.setOnClickListener(new DoneClickListener());
        backButton.setOnClickListener(new BackClickListener());

        // SeekBar.setMin exists only from API 26; on older devices the bar can reach 0, which
        // onStopTrackingTouch raises to 1.
        if (Build.VERSION.SDK_INT >= 26) {
            blurSeekBar.setMin(1);
        }
        blurSeekBar.setMax(25);
        blurSeekBar.setProgress(10);
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener());
    }

    private void bindViews() {
        countText = findViewById(R.id.tv_count);
        loadProgress = findViewById(R.id.progress);
        nextLayout = findViewById(R.id.layoutNext);
        cropButton = findViewById(R.id.btnCrop);
        fullButton = findViewById(R.id.btnFull);
        backButton = findViewById(R.id.imgBack);
        cropView = findViewById(R.id.imgCropView);
        doneButton = findViewById(R.id.imgDone);
        cropProgress = findViewById(R.id.progress_crop);
        imageView = findViewById(R.id.imgView);
        blurBackground = findViewById(R.id.imgViewBg);
        blurLayout = findViewById(R.id.layoutBlur);
        fullLayout = findViewById(R.id.layoutFull);
        blurSeekBar = findViewById(R.id.mSeekBarBlur);
        // item is not declared here; the same object later supplies getImageCount for the counter
        // text.
        cropSize = item;
        Log.e(TAG, " ==== getCropHeight :: " + cropSize.getCropHeight() + " ==== getCropWidth :: " + cropSize.getCropWidth());
    }

    private void openNext() {
        goNext();
    }

    private void loadBanner(){
        AdManager.getInstance(this).
                showBanner(findViewById(R.id.banner_container) , findViewById(R.id.txtNoSpace));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        AppUtils.setStatusBarColor(CropActivity.this , getResources().getColor(R.color.white));
        currentActivity = this;
        loadBanner();
        // Read as an Object because "mUrl" may hold either a Uri or a String.
        Object mUrl = getIntent().getExtras() == null ? null : getIntent().getExtras().get("mUrl");
        // A file Uri becomes its plain path, and anything else its string. LoadImageTask then
        // treats strings starting with "content:" as Uris and the rest as file paths.
        singleUrl = mUrl instanceof Uri && "file".equals(((Uri) mUrl).getScheme()) ? ((Uri) mUrl).getPath() : mUrl == null ? null : mUrl.toString();
        bindViews();
        if (singleUrl != null) {
            totalCount = 1;
            loadImage(singleUrl);
            return;
        }
        // Reset for each batch; the single-image path above leaves it untouched.
        MyApplication.pendingPaths = new ArrayList<>();

        for (int i = 0; i < MyApplication.deletedPaths.size(); i++) {
            Log.e(TAG, "arr ==>  pos :: " + i + " ::  " + MyApplication.deletedPaths.get(i));
        }
        totalCount = MyApplication.deletedPaths.size();
        // Batch mode needs at least one path; get(0) on an empty list throws.
        loadImage(MyApplication.deletedPaths.get(cropCounter));
    }


    private void onImageProcessed(String imagePath, boolean isCancel) {
        doneButton.setVisibility(View.VISIBLE);
        cropProgress.setVisibility(View.GONE);

        if (singleUrl != null) {
            // The caller receives the saved path and pendingPaths is not touched.
            setResult(RESULT_OK, new Intent().putExtra("cropUrl", imagePath));
            finish();
            return;
        }
        // Done tapped again on the last image, after coming back to this screen, saves the same
        // path once more; it is already collected.
        if (cropCounter < totalCount && !MyApplication.pendingPaths.contains(imagePath)) {
            MyApplication.pendingPaths.add(imagePath);
        }
        Log.e(TAG, "onImageProcessed ==> cropCounter :: " + cropCounter + " ==> total :: " + totalCount);
        // With totalCount 3, results at counters 0 and 1 load the next path; the result at 2 goes
        // to the interstitial.
        if (cropCounter < (totalCount - 1)) {
            ++cropCounter;
            loadImage(MyApplication.deletedPaths.get(cropCounter));
        } else {
            // goNext, through openNext, is handed to AdManager as the callback instead of being
            // called directly.
            AdManager.getInstance(this)
                    .showInterstitialAd(()->openNext() , AdManager.innerCounter);
        }
    }

    private void switchMode(boolean isCropMode) {
        // Both buttons are reset to the unselected look first, so only the chosen one ends up
        // highlighted.
        fullButton.setBackgroundResource(R.drawable.crop_crop_bg);
        fullButton.setTextColor(getResources().getColor(R.color.colorCropUnSelect));
        cropButton.setBackgroundResource(R.drawable.crop_crop_bg);
        cropButton.setTextColor(getResources().getColor(R.color.colorCropUnSelect));
        if (isCropMode) {
            cropButton.setBackgroundResource(R.drawable.crop_full_bg);
            cropButton.setTextColor(getResources().getColor(R.color.white));
            cropView.setVisibility(View.VISIBLE);
            fullLayout.setVisibility(View.GONE);
            // Replaced at once by decodeCropFile, which shows the saved working copy and also sets
            // the crop ratio.
            cropView.setImageBitmap(originalBitmap);
            decodeCropFile();
        } else {
            fullButton.setBackgroundResource(R.drawable.crop_full_bg);
            fullButton.setTextColor(getResources().getColor(R.color.white));
            cropView.setVisibility(View.GONE);
            fullLayout.setVisibility(View.VISIBLE);

            // Full mode shows the image unblurred in imageView over a radius-5 blurred copy that
            // fills the background.
            BlurProcessor blur = BlurProcessor.with(getApplicationContext());
            blur.load(originalBitmap);
            blur.radius(5f);
            blur.async(true);
            blur.into(blurBackground);

            imageView.setImageBitmap(originalBitmap);
        }
    }



    private void goNext() {
        Intent intent;
        // A batch with more than one saved image goes to the arrange screen; a single one goes
        // straight to video creation.
        if (MyApplication.pendingPaths.size() > 1) {
            intent = new Intent(this, ArrangePhotosActivity.class);
        } else {
            intent = new Intent(this, VideoCreatingActivity.class);
        }

        startActivity(intent);
    }

    class CropModeClickListener implements View.OnClickListener {

        public void onClick(View v) {
            AppUtils.animateClick(cropButton);
            cropMode = true;
            switchMode(cropMode);
        }
    }

    class FullModeClickListener implements View.OnClickListener {

        public void onClick(View v) {
            AppUtils.animateClick(fullButton);
            cropMode = false;
            switchMode(cropMode);
        }
    }
    class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * The blur is rendered only when the drag ends, not on every progress change, so one drag
         * starts one blur job.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();

            if (progress == 0) {
                progress = 1;
            }

            BlurProcessor blur = BlurProcessor.with(getApplicationContext());
            blur.load(originalBitmap);
            blur.radius(progress);
            blur.async(true);
            blur.into(blurBackground);
        }
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppUtils.animateClick(doneButton);
            // Done stays hidden and the spinner shows until onImageProcessed or onLoadFailed
            // restores them, which blocks a second tap mid-save.
            doneButton.setVisibility(View.GONE);
            cropProgress.setVisibility(View.VISIBLE);

            if (cropMode) {

                Log.e(TAG, "DoneClickListener ==> filepath :: " + filePath);
                // Crops from the saved working copy, so the EXIF rotation and 1280 px cap already
                // apply.
                cropView.crop(Uri.fromFile(new File(filePath))).execute(new ImageLoadListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {

                        croppedBitmap = bitmap;
                        // The crop frame already has cropSize's ratio, so this scale changes only
                        // the resolution.
                        scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, cropSize.getCropWidth(), cropSize.getCropHeight(), true);
                        onImageProcessed(BitmapUtils.saveBitmap(cropOutput.getFileName(), scaledBitmap), false);
                    }

                    @Override
                    public void onLoadFailed(Throwable e) {
                        Log.e("adsajdsahdjasd" , " ===== " + e.getLocalizedMessage());
                        // Only the controls are restored, so the user can tap Done again on the
                        // same image.
                        doneButton.setVisibility(View.VISIBLE);
                        cropProgress.setVisibility(View.GONE);

                    }
                });
            } else {
                // Captures blurLayout as drawn, already sized to the output ratio by
                // setupCropView, with the image fitted over its blur.
                croppedBitmap = BitmapUtils.captureView(blurLayout);
                scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, cropSize.getCropWidth(), cropSize.getCropHeight(), true);
                onImageProcessed(BitmapUtils.saveBitmap(cropOutput.getFileName(), scaledBitmap), false);
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private void loadImage(String path) {
        cropMode = true;
        // A single crop gets its own name, so it never overwrites a file already in pendingPaths.
        cropOutput = new OutputFile(cropSize.getCropHeight(), singleUrl != null ? "crop_" + System.currentTimeMillis() + ".png" : "image" + cropCounter + ".png", cropSize.getCropWidth());
        // The denominator comes from item.getImageCount(), not totalCount.
        countText.setText("(" + (cropCounter + 1) + "/" + item.getImageCount() + ")");
        imageUri = Uri.parse(path);
        Log.e(TAG, "path :: " + imageUri);
        new LoadImageTask().execute(path);
    }

    private void decodeCropFile() {
        Log.e(TAG, "filePath ==> " + filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Default options decode at full size, which the 1280 px cap from LoadImageTask keeps
        // bounded.
        decodedBitmap = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), options);

        cropView.setImageBitmap(decodedBitmap);
        Log.e(TAG, "setCropRatio ==> width :: " + cropSize.getCropWidth() + " ==> height :: " + cropSize.getCropHeight());
        applyRatio(cropSize.getCropWidth(), cropSize.getCropHeight());
    }

    // Greatest common divisor (Euclid)
    int gcd(int num1, int num2) {
        if (num2 == 0) {
            return num1;
        }
        return gcd(num2, num1 % num2);
    }

    /**
     * Reduces to lowest terms with the larger side first: for 1080x1920, gcd is 120, so showRatio
     * gets (16, 9). A square size gives (1, 1).
     */
    void applyRatio(int num1, int num2) {
        int gcd = gcd(num1, num2);
        if (num1 > num2) {
            int width = num1 / gcd;
            int height = num2 / gcd;
            showRatio(width, height);
            return;
        }
        int width = num2 / gcd;
        int height = num1 / gcd;
        showRatio(width, height);
    }

    /**
     * Restores width:height order from the crop orientation. For 1080x1920 (portrait) the call
     * becomes setCustomRatio(9, 16).
     */
    void showRatio(int width, int height) {
        Log.e(TAG, "showRatio ==> width :: " + width + " height :: " + height);
        if (cropSize.getCropWidth() > cropSize.getCropHeight()) {
            cropView.setCustomRatio(width, height);
        } else {
            cropView.setCustomRatio(height, width);
        }
    }

    class LoadImageTask extends AsyncTask<String, Bitmap, Bitmap> {

        @Override
        public void onPreExecute() {
            loadProgress.setVisibility(View.VISIBLE);
            nextLayout.setVisibility(View.GONE);
        }

        @Override
        public Bitmap doInBackground(String... params) {
            try {

                // A "content:" prefix is parsed as a Uri; anything else is wrapped as a file Uri.
                Uri uri = params[0].startsWith("content:") ? Uri.parse(params[0]) : Uri.fromFile(new File(params[0]));
                Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                float width = bmp.getWidth();
                float height = bmp.getHeight();

                Log.e("asdsajhdhsadja"  , " ==== "  +  width +  " === "  + height);

                float division = 1280f ;

                // Scale down so that neither side exceeds 1280 px
                float ratio = Math.max(width / division, height / division);
                if (ratio > 1) {
                    bmp = Bitmap.createScaledBitmap(bmp, (int) (width / ratio), (int) (height / ratio), false);
                }

                Log.e("asdsajhdhsadja"  , " === "  +  bmp.getWidth());

                // Orientation is read from a second stream on the source Uri, with 1 as the
                // default when the tag is absent.
                Bitmap rotated = AppUtils.rotateBitmap(bmp, new ExifReader(getContentResolver().openInputStream(uri))
                        .getInt("Orientation", 1));
                // The scaled bitmap is recycled only when rotation produced a new object;
                // otherwise it is the one being returned.
                if (rotated != bmp) {
                    bmp.recycle();
                }
                // Written before the task returns, so onPostExecute and later UI code see the new
                // path.
                filePath = AppUtils.saveBitmap(rotated);
                return rotated;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // An image that cannot be read ends the screen instead of showing the previous one.
            if (bitmap == null) {
                Toast.makeText(CropActivity.this, "Can't load image", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            originalBitmap = bitmap;
            Log.e("sdajsdlkjsadksad" , " ===== post execute called....");
            // onPostExecute already runs on the main thread, where runOnUiThread runs the action
            // at once.
            CropActivity.this.runOnUiThread(() -> onLoadFinished());

        }

        private void onLoadFinished() {
            // Crop mode is shown and its ratio set before setupCropView sizes the layout and
            // attaches the listeners.
            switchMode(true);
            setupCropView();
        }
    }
}
