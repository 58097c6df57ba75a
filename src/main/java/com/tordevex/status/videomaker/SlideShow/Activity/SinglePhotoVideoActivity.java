/*
 * Previews one photo under an animated theme overlay, a border, stickers and text with looping
 * music, and renders it as a 10-second FFmpeg video. onCreate unpacks the bundled theme and
 * sticker zips, composites the photo and starts theme 0 and the music, and onClick routes each tab
 * to a panel. SlideshowPlayer pauses and resumes the frame animator and the MediaPlayer together.
 * Done leads, through an ad callback, to startVideoCreation: it snapshots the preview, initMusic
 * trims the audio with FFmpeg, and a second FFmpeg run overlays the theme frames on the snapshot.
 * State is shared through StorageUtil.selectionState, AppUtils.stickers and the app's
 * MediaListener.
 */
package com.tordevex.status.videomaker.SlideShow.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialog.LoadingDialogFragment;
import helper.ShareExtras;

import adapters.FramePreviewAdapter;
import adapters.GalleryAdapter;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.Common.Activity.ShareVideoActivity;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.EditImageActivity;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.addtext.AddTextProperties;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.addtext.TextEditorDialogFragment;
import com.tordevex.status.videomaker.SlideShow.Music.Activity.MusicTabActivity;
import com.tordevex.status.videomaker.SlideShow.TextStrickers.ClgSingleFingerView;
import com.tordevex.status.videomaker.SlideShow.TextStrickers.StickerEntry;
import com.tordevex.status.videomaker.SlideShow.TextStrickers.StickerTag;
import com.tordevex.status.videomaker.SlideShow.Utill.FrameAnimator;
import com.tordevex.status.videomaker.SlideShow.Utill.ImageUtil;
import com.tordevex.status.videomaker.SlideShow.Utill.ProgressUtil;
import com.tordevex.status.videomaker.SlideShow.Utill.TaskResult;
import com.tordevex.status.videomaker.SlideShow.Utill.UnzipUtil;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import model.MediaListener;
import model.StickerCategory;
import model.Theme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import utils.AppUtils;

/**
 * Serves as the listener for border picks from FramePreviewAdapter and for every click wired with
 * this activity, which onClick dispatches by view id.
 */
public class SinglePhotoVideoActivity extends AppCompatActivity implements FramePreviewAdapter.FrameSelectListener, View.OnClickListener {

    private static final String TAG = SinglePhotoVideoActivity.class.getName();
    /**
     * Set to this activity in onCreate; used as the context for store intents, toasts and the
     * progress helper.
     */
    private Activity activity;
    /**
     * One entry per item in the sticker directory, each pointing at its thumb.png and carrying a
     * selected flag that the category row and onActivityResult update.
     */
    private ArrayList<StickerCategory> stickerCategories = new ArrayList<>();
    /**
     * Image files of the current sticker folder; loadStickerFolder clears and refills this same
     * list, and callers notify the adapters afterwards.
     */
    private ArrayList<String> stickerPaths = new ArrayList<>();
    /**
     * Shows the border picked in the frame panel; cleared when the first border row is chosen.
     */
    private ImageView frameImage;
    LinearLayout effectNoneButton;
    /**
     * Target view of the theme frame animation; hidden by clearTheme and before the snapshot.
     */
    private ImageView overlayImage;
    private LayoutInflater layoutInflater;
    /**
     * Parent into which every image and text sticker layout is inflated.
     */
    private FrameLayout stickerContainer;
    /**
     * Last image sticker added by addStickerView.
     */
    private ClgSingleFingerView stickerView;
    /**
     * Unpacks stiker.zip from the assets only when the stiker folder is absent, so an existing
     * copy is never overwritten. An IOException is only printed.
     */
    private void copyStickerAssets() {
        File dir = new File(StorageUtil.getStickerDirectory(this) + "/stiker");
        if (!dir.exists()) {
            try {
                AssetManager assetManager = getAssets();
                final InputStream inputStream = assetManager.open("stiker.zip");
                UnzipUtil.unzip(inputStream, StorageUtil.getStickerDirectory(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as copyStickerAssets, for theme1.zip into the theme directory; onCreate runs it
     * before loadThemes so the bundled theme gets listed.
     */
    private void copyThemeAssets() {
        File dir = new File(StorageUtil.getThemeDirectory(this) + "/theme1");
        if (!dir.exists()) {
            try {
                AssetManager assetManager = getAssets();
                final InputStream inputStream = assetManager.open("theme1.zip");
                UnzipUtil.unzip(inputStream, StorageUtil.getThemeDirectory(this) + "/theme1");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("copyThemeAssets: ", e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the category list from every entry of the sticker directory, all unselected, in
     * whatever order listFiles returns. Entries are not checked for being folders, so each is
     * expected to hold a thumb.png.
     */
    private void loadStickerCategories() {
        this.stickerCategories.clear();
        File inputDirectory = new File(StorageUtil.getStickerDirectory(this));
        File[] files = inputDirectory.listFiles();
        for (File file : files) {
            this.stickerCategories.add(new StickerCategory(file.getAbsolutePath()+"/thumb.png",false));
            Log.e("loadStickerCategories: ",file.getAbsolutePath()+"/thumb.png" );
        }
    }

    /**
     * Theme list built by loadThemes. populateEffectThumbnails lists the theme directory on its
     * own and uses each thumbnail's position as an index here, so the two listings have to come
     * back in the same order.
     */
    private ArrayList<Theme> themes;
    /**
     * Animator for the selected theme; null until the first selectTheme, which stops the old one
     * before replacing it.
     */
    private FrameAnimator.Controller frameAnimator;
    /**
     * Non-thumbnail files of the selected theme; selectTheme uses only their count.
     */
    private ArrayList<String> themePaths;
    /**
     * Grid adapter for the current sticker folder's images, made anew by each showStickerPanel.
     */
    private GalleryAdapter themeAdapter;
    /**
     * Rebuilds the theme list from the subfolders of the theme directory: the name is the folder
     * name, the icon its thumb.png and the path the folder itself. Nothing is added when the
     * directory is missing.
     */
    private void loadThemes() {
        themes.clear();
        File directory = new File(StorageUtil.getThemeDirectory(this));
        if (directory.isDirectory()) {
            File[] subDirectories = directory.listFiles();
            for (File subDirectory : subDirectories) {
                themes.add(new Theme(
                        subDirectory.getAbsoluteFile().getName(),
                        subDirectory.getAbsoluteFile()+"/thumb.png",
                        subDirectory.getAbsoluteFile()+""
                ));
                for (int i=0;i<themes.size();i++){
                    Log.e("loadThemes name = "+i,themes.get(i).getName());
                    Log.e("loadThemes icon = "+i,themes.get(i).getIconPath());
                    Log.e("loadThemes zip = "+i,themes.get(i).getPath());
                }
            }
        }
    }

    private ImageView stickerMoreButton;
    private ImageView frameIcon;
    private TextView frameLabel;
    private LinearLayout frameLayout;
    private RecyclerView stickerRecycler;
    private ImageView footageImage;
    private ImageView backButton;
    private LinearLayout storeButton;
    private TextView nextButton;
    private LinearLayout filterLayout;
    private ImageView filterIcon;
    private TextView filterLabel;
    private LinearLayout addStickersLayout;
    private ImageView stickerIcon;
    private TextView stickerLabel;
    private TextView textLabel;
    private ImageView textIcon;
    private LinearLayout textClickLayout;
    private LinearLayout frameClickLayout;
    private RecyclerView categoryRecycler;
    private ImageView musicIcon;
    private TextView musicLabel;
    private LinearLayout addMusicClickLayout;
    private LinearLayout filterListLayout;
    private RecyclerView frameRecycler;
    private RelativeLayout playPauseLayout;
    private LinearLayout overlayClickLayout;
    private ImageView overlayIcon;
    private TextView overlayLabel;
    private LinearLayout selectEffectLayout;
    private LinearLayout stickerLayout;
    private TextView progressText;
    private RoundedHorizontalProgressBar progressBar;

    /**
     * The single player instance; it is also the Runnable posted on handler, so removeCallbacks
     * with it cancels the re-post chain.
     */
    private SlideshowPlayer playbackController = new SlideshowPlayer();
    /**
     * This drives the preview. pauseSlideshow pauses the overlay animation and the music, and
     * resumeSlideshow resumes both.
     */
    class SlideshowPlayer implements Runnable{
        // true while the preview is paused
        boolean paused;
        SlideshowPlayer(){
            paused = false;
        }
        public boolean isPaused(){
            return paused;
        }
        /**
         * Shows the play/pause layout as the fade-in begins.
         */
        class FadeInListener implements Animation.AnimationListener{
            public void onAnimationEnd(Animation arg0) {
            }
            public void onAnimationRepeat(Animation arg0) {
            }
            public void onAnimationStart(Animation arg0) {
                playPauseLayout.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Keeps the layout visible for the whole fade-out and hides it once the fade ends.
         */
        class FadeOutListener implements Animation.AnimationListener{
            public void onAnimationEnd(Animation arg0) {
                playPauseLayout.setVisibility(View.INVISIBLE);
            }
            public void onAnimationRepeat(Animation arg0) {
            }
            public void onAnimationStart(Animation arg0) {
                playPauseLayout.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Stops the overlay animation and pauses the music without removing the posted runnable;
         * run() then sees paused and does not re-post, which ends the chain. The play/pause icon
         * fades in over 500 ms and stays shown.
         */
        public void pauseSlideshow(){
            if(frameAnimator != null)
                frameAnimator.stop();
            paused = true;
            pauseMusic();
            AlphaAnimation inAnimation = new AlphaAnimation(0, 1);
            inAnimation.setDuration(500);
            inAnimation.setFillAfter(true);
            playPauseLayout.startAnimation(inAnimation);
            inAnimation.setAnimationListener(new FadeInListener());
        }
        /**
         * Restarts the animator and the music, starts a new re-post chain and fades the icon out
         * over 500 ms.
         */
        public void resumeSlideshow(){
            if(frameAnimator != null)
                frameAnimator.start();
            paused = false;
            resumeMusic();
            // frameDelaySeconds * 30 gives the re-post delay in ms: 2.5 * 30 = 75. A chain that
            // still runs is dropped first, so only one ever runs.
            handler.removeCallbacks(playbackController);
            handler.postDelayed(playbackController, Math.round(frameDelaySeconds * 30));
            AlphaAnimation outAnimation = new AlphaAnimation(1, 0);
            outAnimation.setDuration(500);
            outAnimation.setFillAfter(true);
            outAnimation.setAnimationListener(new FadeOutListener());
            playPauseLayout.startAnimation(outAnimation);
        }
        /**
         * Leaves the preview paused: the player is stopped and prepareMusicPlayer replaces it with
         * a fresh, unstarted one for the stored music, so sound and overlay come back only when
         * resumeSlideshow runs.
         */
        public void restartSlideshow(){
            pauseSlideshow();
            playbackPosition=0;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
             prepareMusicPlayer();
        }
        /**
         * The runnable re-posts itself every 75 ms only while the preview runs. The chain ends
         * once pauseSlideshow sets paused to true.
         */
        public void run() {
            if(!paused){
                handler.postDelayed(playbackController, Math.round(frameDelaySeconds * 30));
            }
        }
    }
    /**
     * Created on the thread that builds the activity, so the runnables posted to it run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Only feeds the 75 ms re-post delay.
     */
    private float frameDelaySeconds = 2.5F;
    private boolean videoCreated = false;

    /**
     * Copies the photo into private storage off the UI thread. Any failure while saving is only
     * printed and leaves tempPicPath null; for example a missing input file gives a null
     * originalBitmap, compress throws, and onPostExecute shows the error and closes the screen.
     */
    @SuppressLint("StaticFieldLeak")
    class ImageSaveTask extends AsyncTask<Void, Integer, TaskResult> {

        @Override
        protected TaskResult doInBackground(Void... params) {
            TaskResult outcome = new TaskResult();
            try {
                // The file is written with PNG compression under the name tempPic.jpg.
                tempPicPath = saveImageToInternal(SinglePhotoVideoActivity.this, originalBitmap, "temp", "tempPic.jpg");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                publishProgress(100);
            } catch (Exception e) {
                outcome.setError(e);
                publishProgress(1);
            }
            return outcome;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPreExecute() {
            // Shows the progress indicator before the work; onPostExecute dismisses it in both
            // outcomes.
            ProgressUtil.show(activity);
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(TaskResult result) {
            ProgressUtil.dismiss();
            // On success, later code sees the private copy's path instead of the one from the
            // intent.
            if (!result.hasError() && tempPicPath != null) {
                processedImagePath = tempPicPath;
            } else {
                Toast.makeText(SinglePhotoVideoActivity.this, "ERROR: Cannot manipulate the selected photo!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Photo decoded from the intent path; null when that file is missing.
     */
    private Bitmap originalBitmap;
    /**
     * Starts as the intent path and becomes the private copy once ImageSaveTask succeeds.
     */
    private String processedImagePath;
    private String tempPicPath;
    private boolean saved = false;
     /**
      * Application singleton that holds the chosen music as a MediaListener and the isListenerSet
      * flag.
      */
     private MyApplication app;

    /**
     * The value Default.mp3 marks the bundled track; displayMusicInfo hides the delete button for
     * it.
     */
    private String selectedMusicTitle = "Default.mp3";

    TextView songNameText;
    SeekBar songSeekBar;
    LinearLayout selectMusicButton;
    LinearLayout deleteMusicButton;
    LinearLayout musicLayout;

    /**
     * Opens the sticker grid. A new GalleryAdapter over stickerPaths is set each time, and its
     * click listener is bound again so a tap adds that image as a sticker.
     */
    private void showStickerPanel() {
        resetEffectIcons();
        playbackController.pauseSlideshow();
        stickerIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected ));
        stickerLabel.setTextColor(getResources().getColor(R.color.menuOptionSelected ));
        stickerLayout.setVisibility(View.VISIBLE);
        themeAdapter = new GalleryAdapter(stickerPaths, this);
        stickerRecycler.setAdapter(themeAdapter);
        bindThemeClickListener();
    }

    /**
     * Pauses and stops playback before opening the music picker; its result arrives as request 101
     * in onActivityResult.
     */
    private void openMusicPicker() {
        playbackController.pauseSlideshow();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        Intent intent = new Intent(this, MusicTabActivity.class);
        startActivityAfterAd(intent, 101);
    }

    /**
     * Switches back to the bundled track: the preview is restarted paused, then MusicCopyTask
     * copies the track again, stores it as the current music and, on the UI thread, prepares it
     * and resumes the preview.
     */
    private void resetToDefaultMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        songSeekBar.setProgress(0);
        playbackController.restartSlideshow();
        new MusicCopyTask().start();
    }

    /**
     * Stops preview and sound, then hands startVideoCreation as the callback of the interstitial
     * call, so creation begins only when AdManager invokes it.
     */
    private void onDoneClicked() {
        playbackController.pauseSlideshow();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        AdManager.getInstance(this).showInterstitialAd(() -> onAdDone(), AdManager.innerCounter);
    }

    /**
     * Only highlights the filter tab; the filter list stays hidden after resetEffectIcons and no
     * filter panel is opened here.
     */
    private void showFilterPanel() {

        AppUtils.animateClick(filterLayout);
        resetEffectIcons();
        filterIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected ));
        filterLabel.setTextColor(getResources().getColor(R.color.menuOptionSelected ));
    }

    /**
     * Highlights the frame tab and shows the border list built in resetEffectTabs.
     */
    private void showFrameEffectPanel() {
        resetEffectIcons();
        frameIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected ));
        frameLabel.setTextColor(getResources().getColor(R.color.menuOptionSelected ));
        frameLayout.setVisibility( View.VISIBLE);
    }

    /**
     * Highlights the music tab and shows the song name, seek bar and the select and delete
     * buttons.
     */
    private void showMusicPanel() {
        resetEffectIcons();
        musicLabel.setTextColor(getResources().getColor(R.color.menuOptionSelected ));
        musicIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected ));
        musicLayout.setVisibility( View.VISIBLE);
    }

    /**
     * Sticker controls are hidden so none is drawn in its selected state in the snapshot. The
     * overlay and the play/pause icon are hidden because FFmpeg adds the overlay separately.
     */
    private void startVideoCreation() {
        for (int i = 0; i < AppUtils.stickers.size(); i++) {
            AppUtils.stickers.get(i).view.hideControls();
        }
        overlayImage.setVisibility(View.GONE);
        // A view with a kept (fill-after) animation is still drawn when GONE, so the fade is
        // cleared first.
        playPauseLayout.clearAnimation();
        playPauseLayout.setVisibility(View.GONE);

        // The snapshot is saved as bitmap_temp.png in the work directory, the file the second
        // FFmpeg run reads as its first input.
        snapshotBitmap = captureViewAsBitmap(captureLayout);
        saveBitmapTemp(snapshotBitmap);
        if (snapshotBitmap != null) {
            // The preview animation stops here, as the video takes the theme from its frame files.
            frameAnimator.stop();
            // The dialog stays up until FFmpeg finishes or fails.
            progressDialog.show();
            initMusic();
        }
    }

    /**
     * Drops the theme: selectionState None makes encoding use the default theme path, and an index
     * of -1 matches no thumbnail, so the rebuilt row shows no check mark and leaves the overlay
     * hidden.
     */
    private void clearTheme() {
        overlayImage.setVisibility(View.GONE);
        StorageUtil.selectionState = "None";
        StorageUtil.hasSelection = false;
        selectedThemeIndex = -1;
        populateEffectThumbnails();
    }
    /**
     * Shows the theme thumbnail row; resetEffectTabs opens this panel first.
     */
    private void showOverlayPanel() {
        resetEffectIcons();
        selectEffectLayout.setVisibility(View.VISIBLE);
        overlayIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected ));
        overlayLabel.setTextColor(getResources().getColor(R.color.menuOptionSelected ));
    }

    private void togglePlayback() {
        // isPaused() is true while paused, so a tap on a paused preview resumes it.
        if (playbackController.isPaused()) {
            playbackController.resumeSlideshow();
        } else {
            playbackController.pauseSlideshow();
        }
    }

    /**
     * Thin wrapper over shareVideo, called on the UI thread after a successful encode.
     */
    private void openShareScreen(String videoPath) {
        shareVideo(videoPath);
    }

    /**
     * Index into themes of the chosen theme; 0 at start so onCreate selects the first listed, -1
     * after clearTheme.
     */
    private int selectedThemeIndex = 0;

    /**
     * Both branches open the sticker store with request 444; when AppUtils reports a positive
     * store count the launch waits for the interstitial callback, otherwise it starts at once.
     */
    private void openStickerStore() {
        if (AppUtils.getInstance().getStickerStoreCount(this) > 0) {
            Intent intent = new Intent(activity, StickerStoreActivity.class);
            startActivityAfterAd(intent, 444);
        } else {
            Intent intent = new Intent(activity, StickerStoreActivity.class);
            startActivityForResult(intent, 444);
        }
    }

    /**
     * Adds the image at this path as a new sticker.
     */
    private void addStickerFromPath(String filePath) {
        addStickerView(filePath);
    }
    /**
     * Dialog from the latest showTextEditor call.
     */
    public TextEditorDialogFragment textEditorDialog;
    public TextEditorDialogFragment.TextEditor textEditorListener;
    /**
     * Highlights the text tab, pauses the preview and opens the text editor; a finished text
     * returns as a bitmap sticker.
     */
    private void showTextPanel() {
        resetEffectIcons();
        playbackController.pauseSlideshow();
        textIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected ));
        textLabel.setTextColor(getResources().getColor(R.color.menuOptionSelected ));
        showTextEditor();
    }

    /**
     * Same pattern as openStickerStore with request 100, whose result reloads the themes and
     * selects the returned one.
     */
    private void openParticleStore() {
        if (AppUtils.getInstance().getParticleStoreCount(this) > 0) {
            Intent intent = new Intent(activity, ParticleStoreActivity.class);
            startActivityAfterAd(intent, 100);
        } else {
            Intent intent = new Intent(activity, ParticleStoreActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Decodes every asset under Border in listing order. Any exception ends the loop and returns
     * what was decoded so far, so if the third asset fails the list holds two bitmaps; a file
     * BitmapFactory can't decode adds a null entry.
     */
    public static ArrayList<Bitmap> loadBorderBitmaps(Activity activity) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        try {
            String[] files = activity.getAssets().list("Border");
            for (String asset : files) {
                Bitmap bitmap = BitmapFactory.decodeStream((activity.getAssets().open("Border" + File.separator + asset)));
                bitmaps.add(bitmap);
            }
        } catch (Exception ignored) {

        }
        return bitmaps;
    }

    /**
     * Pauses only a playing player, so a call while already paused or with no player does nothing.
     */
    private void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Scales the border to a videoSize square without filtering and without keeping its aspect, so
     * a 600×400 border has its height stretched 1.5 times more than its width.
     */
    private void setFrameImage(Bitmap border) {
        if (border == null) {
            return;
        }
        int size = MyApplication.videoSize;
        Bitmap resized = Bitmap.createScaledBitmap(border, size, size, false);
        frameImage.setImageBitmap(resized);
    }

    private int playbackPosition;
    /**
     * The preview area; a tap on it toggles play and pause. onCreate binds the same view id as
     * captureLayout.
     */
    private RelativeLayout previewLayout;

    /**
     * Starts the player only when it isn't already playing.
     */
    private void resumeMusic() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {

            mediaPlayer.start();
        }
    }
    /**
     * Player for the preview music; replaced by prepareMusicPlayer and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Rebuilds the player from the path of the MediaListener stored in the app, set to loop, and
     * shows its info; it is never started here. With no stored listener the current player is kept
     * unchanged.
     */
    private void prepareMusicPlayer() {
        MediaListener m = app.getMediaListener();
        if (m != null) {
            // The player being replaced is released, not only stopped.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, Uri.parse(m.path));
            mediaPlayer.setLooping(true);
        } else {
            return;
        }
        try {
            // displayMusicInfo reads the duration for the seek bar range, so it needs the player
            // just created.
            displayMusicInfo(m);
            mediaPlayer.prepare();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Border row 0 clears the frame; any other row shows its bitmap.
     */
    private void onFrameResult(int index, Bitmap border) {
        this.progressCounter++;
        if (index == 0) {
            setFrameImageInternal(null);
        } else {
            setFrameImageInternal(border);
        }
    }

    private void onAdDone() {
        startVideoCreation();
    }

    /**
     * The name handed over by the sticker grid is the image file path, which becomes a new
     * sticker.
     */
    private void onThemeSelectedFromStore(View view, String name) {
        final LoadingDialogFragment newFragment = new LoadingDialogFragment();
        newFragment.setCancelable(false);
        addStickerFromPath(name);
    }


    /**
     * Called by FramePreviewAdapter with the tapped row and its border.
     */
    @Override
    public void onFrameChosen(int position, Bitmap border) {
        onFrameResult(position, border);
    }

    /**
     * Passes the path to AppUtils.saveLastShared and starts the share screen through the
     * interstitial callback; finish runs at once, without waiting for that callback.
     */
    private void shareVideo(String videoPath) {
        AppUtils.getInstance().saveLastShared(this, videoPath);
        Intent intent = new Intent(this , ShareVideoActivity.class );
        intent.putExtra(ShareExtras.VIDEO_PATH, videoPath);
        launchAfterAd(intent);
        finish();
    }

    /**
     * Returns null when the file doesn't exist, and otherwise whatever BitmapFactory gives, which
     * is null for undecodable data.
     */
    private Bitmap decodeBitmapFile(String path) {
        File bitmapFile = new File(path);
        if (bitmapFile.exists()) {
            return BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
        }
        return null;
    }

    /**
     * Square preview snapshot made by captureViewAsBitmap.
     */
    private Bitmap snapshotBitmap;

    /**
     * Replaces bitmap_temp.png in the work directory; the quality value is ignored for lossless
     * PNG. An IOException is only printed, so encoding then reads whatever file is left there.
     */
    private void saveBitmapTemp(Bitmap image) {
        File temp = new File(MyApplication.workDir, "bitmap_temp.png");
        try {
            if (temp.exists()) {
                temp.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(temp);
            image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds NatureEffect_ plus an 8-digit date, an underscore and a 6-digit time, then .mp4;
     * Locale.ENGLISH keeps the digits ASCII in any device language. The name is used only for
     * lastVideoPath; the encoded file goes to StorageUtil.getOutputVideoPath.
     */
    private String generateVideoFileName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        Date now = new Date();
        String date = formatter.format(now);
        return "NatureEffect_" + date + ".mp4";
    }

    /**
     * Routes a tap in the sticker grid to onThemeSelectedFromStore; called after each new adapter.
     */
    private void bindThemeClickListener() {
        themeAdapter.setClickListener((view, name) -> onThemeSelectedFromStore(view, name));
    }

    /**
     * Null clears the frame image; otherwise setFrameImage scales and shows the bitmap.
     */
    private void setFrameImageInternal(Bitmap image) {
        if (image == null) {
            frameImage.setImageBitmap(null);
            return;
        }
        setFrameImage(image);
    }

    /**
     * Shows the title, hides the delete button only for Default.mp3 and sets the seek bar range in
     * whole seconds, so a 185,400 ms track gives a max of 185.
     */
    private void displayMusicInfo(MediaListener m) {
        Log.e(TAG, "displayName :: " + m.displayName + " ==> data :: " + m.path + " ==> Title :: " + m.title + " ==> duration :: " + m.duration);
        songNameText.setText(selectedMusicTitle);
        if (selectedMusicTitle.equalsIgnoreCase("Default.mp3")) {
            deleteMusicButton.setVisibility(View.GONE);
        } else {
            deleteMusicButton.setVisibility(View.VISIBLE);
        }
        songSeekBar.setMax(mediaPlayer.getDuration() / 1000);
        // The loop of an earlier player is removed, so one loop runs; onDestroy removes it.
        handler.removeCallbacks(musicProgressRunnable);
        // runOnUiThread runs this at once when called on the UI thread; it then re-posts every
        // second, moving the seek bar to the current second, also while paused.
        runOnUiThread(musicProgressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    int seconds = mediaPlayer.getCurrentPosition() / 1000;
                    songSeekBar.setProgress(seconds);
                }
                handler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * The seek bar loop; kept so the next displayMusicInfo and onDestroy can remove it.
     */
    private Runnable musicProgressRunnable;

    /**
     * Copies the bundled raw track to temp.mp3 in the music directory on a background thread and
     * stores it as the app's music with title temp, resetting the shown title to Default.mp3. Any
     * exception is swallowed and the done runnable is posted either way, so the UI side then uses
     * whatever music the app holds.
     */
    class MusicCopyTask extends Thread {
        @Override
        public void run() {
            try {
                final InputStream inputStream;
                // mkdirs creates the music directory with any missing parents and does nothing
                // when it already exists.
                MyApplication.musicDir.mkdirs();
                File outputFile = new File(MyApplication.musicDir, "temp.mp3");
                if (outputFile.exists()) {
                    MyApplication.deleteRecursive(outputFile);
                }
                inputStream = getResources().openRawResource(R.raw._1);
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                // Copies in 1 KB chunks until read reports the end of the stream.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(outputFile.getAbsolutePath());
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.prepare();
                MediaListener m = new MediaListener();
                m.path = outputFile.getAbsolutePath();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(final MediaPlayer mediaPlayer) {
                        m.duration = mediaPlayer.getDuration();
                        mediaPlayer.stop();
                    }
                });
                mp.release();
                m.title = "temp";
                selectedMusicTitle = "Default.mp3";
                app.setMediaListener(m);
            } catch (Exception e) {

            }
            runOnUiThread(new MusicCopyDoneRunnable());
        }

        class MusicCopyDoneRunnable implements Runnable {
            @Override
            public void run() {
                // A copy that ends after the screen has closed starts no player.
                if (isDestroyed()) {
                    return;
                }
                prepareMusicPlayer();
                playbackController.resumeSlideshow();
            }
        }
    }

    private StickerCategoryAdapter stickerCategoryAdapter;

    /**
     * Lays the categories out in a horizontal row; the more button goes to onClick, which opens
     * the sticker store.
     */
    private void setupStickerCategories() {
        categoryRecycler.setLayoutManager(new LinearLayoutManager(SinglePhotoVideoActivity.this, RecyclerView.HORIZONTAL, false));
        stickerCategoryAdapter = new StickerCategoryAdapter();
        categoryRecycler.setAdapter(stickerCategoryAdapter);
        stickerMoreButton.setOnClickListener(this);
    }

    /**
     * Binds the music panel: select opens the picker, delete goes back to the bundled track.
     */
    private void bindMusicViews() {
        songNameText = this.findViewById(R.id.txtSongName);
        songSeekBar = this.findViewById(R.id.seekBarSong);
        selectMusicButton = this.findViewById(R.id.imgSelectMusic);
        deleteMusicButton = this.findViewById(R.id.imgDeleteMusic);
        musicLayout = this.findViewById(R.id.layoutMusicMain);
        selectMusicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.animateClick(v);
                openMusicPicker();
            }
        });
        deleteMusicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.animateClick(v);
                resetToDefaultMusic();
            }
        });
    }

    /**
     * Name of the folder under the sticker directory whose images are shown.
     */
    private String currentStickerFolder;

    /**
     * Refills stickerPaths with every file of that folder except those whose absolute path
     * contains thumb, in listing order. A name that isn't a folder leaves the list empty.
     */
    public void loadStickerFolder(String file) {
        currentStickerFolder = file;
        stickerPaths.clear();
        File inputDirectory = new File(StorageUtil.getStickerDirectory(this) + "/" + currentStickerFolder);
        if (inputDirectory.isDirectory()) {
            File[] files = inputDirectory.listFiles();
            for (File file1 : files) {
                if (!file1.getAbsolutePath().contains("thumb")) {
                    stickerPaths.add(file1.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Rebuilds the theme row from each entry's thumb.png in the theme directory; a missing
     * thumbnail decodes to null and shows an empty tile.
     */
    private void populateEffectThumbnails() {
        LinearLayout previewsHolder = this.findViewById(R.id.effectLayout);
        previewsHolder.removeAllViews();
        final LayoutInflater inflater = getLayoutInflater();
        List<Bitmap> previews = new ArrayList<>();
        File inputDirectory = new File(StorageUtil.getThemeDirectory(this));
        File[] files = inputDirectory.listFiles();

        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        for (int i = 0; i < files.length ; i++) {
            Log.e("============>>>>>>>>>",files[i].getAbsolutePath()+"/thumb.png");
            previews.add(BitmapFactory.decodeFile(files[i].getAbsolutePath()+"/thumb.png", bitmapFactoryOptions));
        }
        // All check marks are kept so a tap can hide every one and then show only its own.
        final List<RelativeLayout> checks = new ArrayList<>(previews.size());
        for (int o = 0; o < previews.size(); o++) {
            View parent = inflater.inflate(R.layout.item_theme, previewsHolder, false);
            final ImageView previewImage = parent.findViewById(R.id.effectItem);
            final RelativeLayout check = parent.findViewById(R.id.imgCheck);
            checks.add(check);
            check.setVisibility(View.GONE);
            previewImage.setImageBitmap(previews.get(o));
            // The row at selectedThemeIndex gets the check and makes the overlay visible; after
            // clearTheme, with -1, no row matches.
            if (o == selectedThemeIndex) {
                overlayImage.setVisibility(View.VISIBLE);
                check.setVisibility(View.VISIBLE);
            }
            final int index = o;
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    overlayImage.setVisibility(View.VISIBLE);
                    StorageUtil.selectionState = "Selected";
                    for (RelativeLayout c : checks) {
                        c.setVisibility(View.GONE);
                    }
                    check.setVisibility(View.VISIBLE);
                    // A tap selects the theme, marks the state Selected for encoding and resumes
                    // the preview.
                    selectTheme(index);
                    playbackController.resumeSlideshow();
                }
            });
            // The view with id frameItemLayout is the one placed in the row.
            previewsHolder.addView(parent.findViewById(R.id.frameItemLayout));
        }
    }
    /**
     * Stops any running animation, collects the theme's frames and starts a 20 fps animation of
     * them in the overlay view.
     */
    public void selectTheme(int index) {
        if (frameAnimator != null) {
            frameAnimator.stop();
        }
        this.selectedThemeIndex = index;
        themePaths = new ArrayList<>();
        File themeDir = new File(themes.get(index).getPath());
        Log.e("========>>>>>>",themeDir.getAbsolutePath());
        File[] files = themeDir.listFiles();
        Log.e("========>>>>>>",files[0].getAbsolutePath());
        // Every non-thumbnail file counts as a frame, but only the count is used: the frames are
        // named d1.png to dn.png from it, so a theme folder has to hold exactly that set plus its
        // thumbnail.
        for (File file : files) {
            if (!file.getAbsolutePath().contains("thumb")) {
                themePaths.add(file.getAbsolutePath());
            }
        }
        Collections.sort(themePaths, (a, b) -> a.compareToIgnoreCase(b));
        ArrayList<String> frames = new ArrayList<>();
        // With n non-thumb files this yields d1.png through dn.png. For example, 40 files give
        // 40 frames, which play for 2 seconds per cycle at 20 fps.
        for (int i = 1; i <= themePaths.size(); i++) {
            frames.add(themeDir.getAbsolutePath() + "/d" + i + ".png");
        }
        // The video reads the same frames at 9 fps instead, so a 40-frame theme lasts about 4.4 s
        // per pass there.
        int fps = 20;
        int numberOfSeconds = themePaths.size() / fps;
        frameAnimator = FrameAnimator.with(this).create(overlayImage, frames, fps);
        frameAnimator.start();
    }

    /**
     * Binds the tab bar, panels and lists, builds the border list from the assets and wires clicks
     * to onClick. It has to run before any show or reset method, since those use the views bound
     * here; it ends by opening the theme panel.
     */
    public void resetEffectTabs() {
        effectNoneButton = this.findViewById(R.id.imgNoneEffect);
        effectNoneButton.setOnClickListener(this);
        previewLayout = this.findViewById(R.id.effectPreviewLayout);
        stickerContainer = this.findViewById(R.id.llContainer);
        playPauseLayout = this.findViewById(R.id.ivPlayPause);
        overlayClickLayout = this.findViewById(R.id.ll_ivoverlay_click);
        addMusicClickLayout = this.findViewById(R.id.ll_ibAddMusic_click);
        addStickersLayout = this.findViewById(R.id.ll_ibAddStrickers);
        textClickLayout = this.findViewById(R.id.ll_text_click);
        frameClickLayout = this.findViewById(R.id.ll_frame_click);
        filterLayout = this.findViewById(R.id.ll_filter);
        filterListLayout = this.findViewById(R.id.llFilterList);
        overlayIcon = this.findViewById(R.id.ivoverlay);
        musicIcon = this.findViewById(R.id.ibAddMusic);
        stickerIcon = this.findViewById(R.id.ibAddStrickers);
        textIcon = this.findViewById(R.id.ibAddText);
        frameIcon = this.findViewById(R.id.ivframeview);
        filterIcon = this.findViewById(R.id.ibAddFilter);
        overlayLabel = this.findViewById(R.id.txtOverlay);
        musicLabel = this.findViewById(R.id.txtMusic);
        stickerLabel = this.findViewById(R.id.txtSticker);
        textLabel = this.findViewById(R.id.txtText);
        frameLabel = this.findViewById(R.id.txtFrame);
        filterLabel = this.findViewById(R.id.txtFilter);
        selectEffectLayout = this.findViewById(R.id.selectEffectLayout);
        frameLayout = this.findViewById(R.id.frameLayout);
        stickerLayout = this.findViewById(R.id.stickerLayout);
        stickerRecycler = this.findViewById(R.id.rvselect_strickers);
        categoryRecycler = this.findViewById(R.id.rvcat_strickers);
        stickerRecycler.setLayoutManager(new GridLayoutManager(SinglePhotoVideoActivity.this, 4));
        stickerMoreButton =  this.findViewById(R.id.stickerMore);
        frameRecycler = this.findViewById(R.id.recyclerFrameEffect);
        frameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // This activity receives border taps through onFrameChosen.
        FramePreviewAdapter adapter = new FramePreviewAdapter(SinglePhotoVideoActivity.this, loadBorderBitmaps(SinglePhotoVideoActivity.this));
        frameRecycler.setAdapter(adapter);
        frameRecycler.setItemAnimator(new DefaultItemAnimator());
        frameImage = this.findViewById(R.id.mIvFrame);

        overlayClickLayout.setOnClickListener(this);
        addMusicClickLayout.setOnClickListener(this);
        addStickersLayout.setOnClickListener(this);
        textClickLayout.setOnClickListener(this);
        frameClickLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        bindMusicViews();
        showOverlayPanel();
    }
    /**
     * Opens the text editor; on done the text bitmap is added as a sticker the same way as an
     * image sticker. Cancel does nothing.
     */
    public void showTextEditor() {
        textEditorDialog = TextEditorDialogFragment.show(this);
        textEditorDialog.setOnTextEditorListener(textEditorListener = new TextEditorDialogFragment.TextEditor() {
            @Override
            public void onCancel() {
            }
            @Override
            public void onDone(AddTextProperties addTextProps, final Bitmap bitmap) {
                // The preview is left paused with a fresh player while the sticker is added.
                playbackController.restartSlideshow();
                // inflate with a root attaches the layout and returns the root, so this is
                // stickerContainer itself and its last child is the sticker just added.
                textStickerLayout = (FrameLayout) layoutInflater.inflate(R.layout.raw_image_sticker, stickerContainer);
                textStickerView = (ClgSingleFingerView) textStickerLayout.getChildAt(textStickerLayout.getChildCount() - 1);
                // Tag and entry both use the list size before the add, so with two stickers
                // present both get index 2 and currentStickerIndex becomes 2.
                textStickerView.setTag(new StickerTag(AppUtils.stickers.size(), ""));
                AppUtils.stickers.add(new StickerEntry(textStickerView, AppUtils.stickers.size()));
                AppUtils.currentStickerIndex = AppUtils.stickers.size() - 1;
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                textStickerView.setDrawable(drawable);
                textStickerView.refresh();
                for (int i = 0; i < AppUtils.stickers.size(); i++) {
                    AppUtils.stickers.get(i).view.hideControls();
                }
            }
        });
    }

    private FrameLayout textStickerLayout;
    private ClgSingleFingerView textStickerView;

    /**
     * Greys all six tab icons and labels and hides every panel, so each show method first calls
     * this and then highlights one. The sticker panel becomes INVISIBLE, keeping its space, while
     * the others become GONE.
     */
    public void resetEffectIcons() {
        overlayIcon.setColorFilter(getResources().getColor(R.color.menuOptionUnSelected ));
        musicIcon.setColorFilter(getResources().getColor(R.color.menuOptionUnSelected ));
        stickerIcon.setColorFilter(getResources().getColor(R.color.menuOptionUnSelected ));
        textIcon.setColorFilter(getResources().getColor(R.color.menuOptionUnSelected ));
        frameIcon.setColorFilter(getResources().getColor(R.color.menuOptionUnSelected ));
        filterIcon.setColorFilter(getResources().getColor(R.color.menuOptionUnSelected ));
        overlayLabel.setTextColor(getResources().getColor(R.color.menuOptionUnSelected ));
        musicLabel.setTextColor(getResources().getColor(R.color.menuOptionUnSelected ));
        stickerLabel.setTextColor(getResources().getColor(R.color.menuOptionUnSelected ));
        textLabel.setTextColor(getResources().getColor(R.color.menuOptionUnSelected ));
        frameLabel.setTextColor(getResources().getColor(R.color.menuOptionUnSelected ));
        filterLabel.setTextColor(getResources().getColor(R.color.menuOptionUnSelected ));
        selectEffectLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.INVISIBLE);
        frameLayout.setVisibility( View.GONE);
        filterListLayout.setVisibility( View.GONE);
        musicLayout.setVisibility(View.GONE);
    }
    /**
     * Draws the view into a bitmap of its measured size, then center-crops it into a videoSize
     * square. For a 1080×1350 view and size 720, scale is max(0.667, 0.533) = 0.667, the drawn
     * image is 720×900 and top is -90, so 90 px are cut at the top and bottom.
     */
    public Bitmap captureViewAsBitmap(View view) {
        // The new layout parameters apply only at the next layout pass; the measured size read
        // below is from the last one.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bitmap snapshot = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        view.draw(canvas);
        int size = MyApplication.videoSize;
        int snapshotWidth = snapshot.getWidth();
        int snapshotHeight = snapshot.getHeight();
        float scale = Math.max(((float) size) / snapshotWidth, ((float) size) / snapshotHeight);
        float scaledWidth = scale * snapshotWidth;
        float scaledHeight = scale * snapshotHeight;
        float left = (size - scaledWidth) / 2;
        float top = (size - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap output = Bitmap.createBitmap(size, size, snapshot.getConfig());
        Canvas canvas2 = new Canvas(output);
        canvas2.drawBitmap(snapshot, null, targetRect, null);
        return output;
    }
    /**
     * Runs the encode on a new thread, since FFmpeg.execute blocks until the command ends. The
     * command is one string that FFmpeg.execute splits into arguments.
     */
    public void runVideoEncoding(String cmd, String outputPath) {
        Thread worker = new Thread(() ->runFfmpeg(cmd,outputPath));
        worker.start();
    }
    /**
     * Full-screen creation dialog; initProgressDialog builds it in onCreate, before any encode can
     * show it.
     */
    private Dialog progressDialog;

    /**
     * Builds the non-cancelable, transparent full-screen dialog, binds the percentage text and bar
     * that updateProgress writes, hides the title and passes the banner container and txtNoSpace
     * to AdManager.showNativeAd.
     */
    void initProgressDialog() {
        progressDialog = new Dialog(SinglePhotoVideoActivity.this, R.style.dailogtheme);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressDialog.setContentView(R.layout.dialog_creating_video);
        progressDialog.setCancelable(false);

        progressText = progressDialog.findViewById(R.id.progressText);
        progressBar = progressDialog.findViewById(R.id.rh_progress_bar);
        TextView txtTitle = progressDialog.findViewById(R.id.txtTitle);

        txtTitle.setVisibility(View.GONE);

        LinearLayout bannerContainer = progressDialog.findViewById(R.id.banner_container);
        TextView txtNoSpace = progressDialog.findViewById(R.id.txtNoSpace);
        AdManager adManager = AdManager.getInstance(this);
        adManager.showNativeAd(bannerContainer, txtNoSpace);
    }

    /**
     * Incremented on each border pick.
     */
    private int progressCounter;

    /**
     * Runs on the encode thread. Statistics are reset and the progress callback set before
     * execute, which blocks until FFmpeg returns. On success every file in .lastvideos is deleted
     * and the UI thread closes the dialog and opens the share screen; any other return code closes
     * the dialog and shows the failure toast.
     */
    private void runFfmpeg(String cmd, String outputPath) {
        Config.resetStatistics();
        Config.enableStatisticsCallback(this::onFfmpegProgress);
        int rc = FFmpeg.execute(cmd);
        if (rc == Config.RETURN_CODE_SUCCESS) {
            videoCreated = true;
            saved = true;
            File file = new File(MyApplication.workDir, ".lastvideos");
            if (file.exists()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    openShareScreen(outputPath);
                }
            });
        } else {
            progressDialog.dismiss();
            runOnUiThread(() -> showCreationFailed());
        }
    }

    private void showCreationFailed() {
        Toast.makeText(this, "Video creation failed. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * True whenever there is an active network entry; its connected state is not checked.
     */
    public boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * If music was already chosen, its player is prepared and the preview resumes now. Otherwise
     * the default track is copied first, and MusicCopyTask resumes the preview when done.
     */
    public void initMusicIfReady() {
        // Within this class, isListenerSet is set only from the music picker's result.
        if (app.isListenerSet) {
            selectedMusicTitle = app.getMediaListener().title;
            prepareMusicPlayer();
            playbackController.resumeSlideshow();
        } else {
            new MusicCopyTask().start();
        }
    }


    /**
     * Only RESULT_OK results are handled. Request 100 reloads the themes from disk and selects the
     * one whose folder name matches the returned name, ignoring case; with no match nothing
     * changes. Request 101 applies the picked music, and 444 reloads the sticker categories and
     * selects the returned one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == 100) {
                loadThemes();
                String theme = data.getStringExtra("result").toLowerCase();
                for (int i = 0; i < themes.size(); i++) {
                    if (themes.get(i).getName().equalsIgnoreCase(theme)) {
                        selectedThemeIndex = i;
                        StorageUtil.selectionState = "Selected";
                        populateEffectThumbnails();
                        selectTheme(selectedThemeIndex);
                        playbackController.resumeSlideshow();
                    }
                }
            } else if (requestCode == 101) {
                boolean isMusicSet = data.getBooleanExtra("result", false);
                app.isListenerSet = (isMusicSet);
                selectedMusicTitle = data.getStringExtra("title");
                String title = selectedMusicTitle;
                Log.e(TAG, " songSecond ====> ==> title :: " + app.getMediaListener().title + " ==> title :: " + title);
                songNameText.setText(title);
                resetEffectIcons();
                musicLabel.setTextColor(getResources().getColor(R.color.menuOptionSelected));
                musicIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected));
                musicLayout.setVisibility(View.VISIBLE);
                // The new player is built but not started, so the preview stays paused from
                // openMusicPicker until the user taps it.
                prepareMusicPlayer();
                Log.e(TAG, "101 ==> reinitMusic");
                return;
            } else if (requestCode == 444) {
                loadStickerCategories();
                String sticker = data.getStringExtra("result");
                for (int i = 0; i < stickerCategories.size(); i++) {
                    // Matching is by substring of the thumbnail path, so every category containing
                    // the returned text is selected in turn and the last one in listing order
                    // stays selected; for example love also matches a lovely folder.
                    if (stickerCategories.get(i).getThumbPath().contains(sticker)) {
                        for (int j = 0; j < stickerCategories.size(); j++) {
                            stickerCategories.get(j).setSelected(false);
                        }
                        stickerCategories.get(i).setSelected(true);
                        loadStickerFolder(sticker);
                        themeAdapter.notifyDataSetChanged();
                        stickerCategoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Row adapter over stickerCategories: each row shows the folder's thumb.png and a tap makes
     * that folder the current one.
     */
    private class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {
        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = layoutInflater.inflate(R.layout.stickercat_list_item, parent, false);
            return new CategoryViewHolder(v);
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            View selectedOverlay;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.item_sticker_category);
                selectedOverlay = itemView.findViewById(R.id.imgSelectedSticker);
            }
        }

        @Override
        public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
            // A thumbnail that fails to decode, such as a folder without thumb.png, shows the
            // download drawable instead.
            final Bitmap image = BitmapFactory.decodeFile(new File(stickerCategories.get(position).getThumbPath()).getAbsolutePath());
            if (image != null) {
                holder.thumbnail.setImageBitmap(image);
            } else {
                holder.thumbnail.setImageDrawable(getDrawable(R.drawable.download));
            }
            holder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
            // The tap clears every selection, marks this row, refills stickerPaths from its folder
            // and refreshes both lists.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The path is split on "/" and the segment before thumb.png is taken as the
                    // folder name, whatever the sticker directory's depth.
                    String[] a = stickerCategories.get(position).getThumbPath().split("/");
                    Log.e("onClick: ", a[a.length - 2]);
                    for (int i = 0; i < stickerCategories.size(); i++) {
                        stickerCategories.get(i).setSelected(false);
                    }
                    stickerCategories.get(position).setSelected(true);
                    loadStickerFolder(a[a.length - 2]);
                    notifyDataSetChanged();
                    themeAdapter.notifyDataSetChanged();
                }
            });
            boolean isSelected = stickerCategories.get(position).isSelected();
            holder.selectedOverlay.setVisibility(View.GONE);
            // Binding a selected row reloads its folder into stickerPaths; for a path ending in
            // /stiker/thumb.png the folder is stiker.
            if (isSelected) {
                String[] a = stickerCategories.get(position).getThumbPath().split("/");
                loadStickerFolder(a[a.length - 2]);
            }
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

    }

    /**
     * Starts an activity without a result once the interstitial callback runs.
     */
    private void launchAfterAd(final Intent intent) {
        AdManager adManager = AdManager.getInstance(this);
        adManager.showInterstitialAd(() -> startActivityNow(intent), AdManager.innerCounter);
    }

    private void startActivityNow(Intent intent) {
        startActivity(intent);
    }

    /**
     * Builds an image sticker from the file: the preview is restarted paused, the sticker layout
     * is added to stickerContainer, and the new view is recorded in AppUtils.stickers and made
     * current before its drawable is set.
     */
    private void addStickerView(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath());
        playbackController.restartSlideshow();
        // inflate with a root returns the root, so the new sticker is the container's last child.
        FrameLayout inflatedLayout = (FrameLayout) layoutInflater.inflate(R.layout.raw_image_sticker, stickerContainer);
        stickerView = (ClgSingleFingerView) inflatedLayout.getChildAt(inflatedLayout.getChildCount() - 1);
        stickerView.setTag(new StickerTag(AppUtils.stickers.size(), ""));
        ArrayList<StickerEntry> stickerItems = AppUtils.stickers;
        stickerItems.add(new StickerEntry(stickerView, stickerItems.size()));
        AppUtils.currentStickerIndex = AppUtils.stickers.size() - 1;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        stickerView.setDrawable(drawable);
        stickerView.refresh();
        // The controls of every sticker are hidden, the new one's included, so all redraw in their
        // unselected state.
        for (int i = 0; i < AppUtils.stickers.size(); i++) {
            AppUtils.stickers.get(i).view.hideControls();
        }
    }

    /**
     * Writes the bitmap as PNG into the app-private directory dirName, which getDir creates if
     * needed, and returns the file path. Errors are logged and rethrown to the caller.
     */
    public static String saveImageToInternal(Context context, Bitmap bitmap, String dirName, String fileName) throws IOException {
        Log.e(TAG, "Start to save image to internal storage (mode private)...");
        File file = new File(new ContextWrapper(context).getDir(dirName, Context.MODE_PRIVATE), fileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            return file.getPath();
        } catch (IOException e) {
            Log.e(TAG, "Error while closing file output stream!", e);
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Error while saving image to internal storage!", e);
            throw e;
        }
    }

    /**
     * Called with FFmpeg statistics during the video run. Only values under 100 are shown, so
     * 7,300 ms gives 73% while 10,240 ms, which gives 102, is skipped; the dialog closes when the
     * run ends.
     */
    private void onFfmpegProgress(Statistics s) {
        Log.e("asdsdjhsjdshd", " ==== " + s.getTime());
        // time is in milliseconds of a 10 second video
        int progress = (s.getTime() * 100 / 10000);
        if (progress < 100) {
            runOnUiThread(() -> updateProgress(progress));
        }
    }

    /**
     * Writes the percent text and the bar; called on the UI thread.
     */
    private void updateProgress(int prog) {
        progressText.setText(prog + "%");
        progressBar.setProgress(prog);
    }

    /**
     * First FFmpeg step: cuts the current music to 10 s of stereo audio.mp3 and, on success,
     * builds and starts the video command. The old audio.mp3 and audio.txt are deleted first so no
     * earlier output is left.
     */
    private void initMusic() {
        audioListFile = new File(MyApplication.tempDir, "audio.txt");
        audioFile = new File(MyApplication.workDir, "audio.mp3");
        audioFile.delete();
        audioListFile.delete();
        // Length of the video in seconds; the video command uses the same 10.
        int duration = 10;

        Log.e("in_joinAudio", "10_in_joinAudio");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText("0%");
                progressBar.setProgress(0);
            }
        });
        String audioPath = Uri.fromFile(new File(app.getMediaListener().getPath())).getPath();
        // A duration of zero or less is filled in from the file's metadata, in milliseconds.
        if (app.getMediaListener().duration <= 0) {

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(audioPath);
            app.getMediaListener().duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // release() declares IOException on newer SDKs.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // One argument per entry, so a music path with spaces stays one argument.
        ArrayList<String> cmdAudio = new ArrayList<>();
        // Tracks shorter than 10,000 ms get a -loop option. Its count uses integer division of 10
        // by the milliseconds, which is 0 for any track longer than 10 ms, so a 6,000 ms track
        // gives round(0) + 2 = 2.
        if (duration * 1000.0f > app.getMediaListener().duration) {
            int loopFactor = Math.round(duration / (int) app.getMediaListener().duration) + 2;
            cmdAudio.add("-i");
            cmdAudio.add(app.getMediaListener().path);
            cmdAudio.add("-loop");
            cmdAudio.add(String.valueOf(loopFactor));
        } else {
            cmdAudio.add("-i");
            cmdAudio.add(app.getMediaListener().path);
        }
        cmdAudio.add("-preset");
        cmdAudio.add("ultrafast");
        cmdAudio.add("-ac");
        cmdAudio.add("2");
        cmdAudio.add("-t");
        cmdAudio.add(String.valueOf(duration));
        cmdAudio.add("-y");
        cmdAudio.add(audioFile.getAbsolutePath());

        String[] cmdStringAudio = cmdAudio.toArray(new String[0]);
        // FFmpeg.execute blocks, so the audio run goes on its own thread, which then hands the
        // video run to runVideoEncoding.
        new Thread(new Runnable() {
            @Override
            public void run() {

                int rc = FFmpeg.execute(cmdStringAudio);
                if (rc == Config.RETURN_CODE_SUCCESS) {
                    File file = new File(MyApplication.workDir, ".lastvideos");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // lastVideoPath names a file in .lastvideos, while the encode writes to
                    // outPath.
                    File videoFile = new File(file, generateVideoFileName());
                    lastVideoPath = videoFile.getAbsolutePath();

                    File loopImage = new File(MyApplication.workDir, "bitmap_temp.png");
                    String outPath = StorageUtil.getOutputVideoPath(SinglePhotoVideoActivity.this);
                    String overlayPath = StorageUtil.getDefaultThemePath(getApplicationContext());
                    int duration = 10;
                    Log.e(TAG, "isThemeSelected ==> " + StorageUtil.selectionState);
                    int fps = 9;
                    StringBuilder cmdString = new StringBuilder();
                    cmdString.append("-y -i ").append(loopImage.getAbsolutePath());
                    // A selected theme feeds its d%d.png frame sequence at 9 fps, looped, as the
                    // second input; otherwise the default theme path from StorageUtil takes that
                    // place.
                    if (StorageUtil.selectionState.equalsIgnoreCase("Selected")) {
                        String outputFrame = themes.get(selectedThemeIndex).getPath() + "/d%d.png";
                        cmdString.append(" -r ").append(fps).append(" -loop 1 -i ").append(outputFrame);
                    } else {
                        cmdString.append(" -r ").append(fps).append(" -loop 1 -i ").append(overlayPath);
                    }
                    // The graph reads audio.mp3 looped endlessly with timestamps rebuilt from the
                    // sample count as [a], scales both inputs to 400×400 with square pixels and
                    // draws the theme over the snapshot at the top-left. The -t of 10 s bounds the
                    // output, endless audio loop included.
                    cmdString.append(" -filter_complex amovie=").append(audioFile.getAbsolutePath()).append(":loop=0,asetpts=N/SR/TB[a];")
                            .append("[0]scale=400:400,setsar=1[0_scalled];")
                            .append("[1]scale=400:400,setsar=1[1_scalled];")
                            .append("[0_scalled][1_scalled]overlay=0:0 -strict experimental -map 0:v -map [a] -c:v copy -c:a aac -c:v libx264 -t ").append(duration).append(" -pix_fmt yuv420p ").append(outPath);
                    runVideoEncoding(cmdString.toString(), outPath);
                } else if (rc == Config.RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Command execution cancelled by user.");
                    // Cancelled and failed audio runs both close the dialog and show the same
                    // failure toast.
                    progressDialog.dismiss();
                    runOnUiThread(() -> showCreationFailed());
                } else {
                    Log.i(Config.TAG, String.format("Command execution failed with rc=%d and the output below.", rc));
                    progressDialog.dismiss();
                    runOnUiThread(() -> showCreationFailed());
                }
            }
        }).start();

    }

    private String lastVideoPath;
    private File audioFile;
    private File audioListFile;
    /**
     * Preview area drawn into the snapshot; bound at the end of onCreate, before any Done tap can
     * use it.
     */
    private RelativeLayout captureLayout;

    private void startActivityForResultNow(Intent intent, int code) {
        startActivityForResult(intent, code);
    }

    /**
     * Starts an activity for a result once the interstitial callback runs; request codes 100, 101
     * and 444 come back to onActivityResult.
     */
    private void startActivityAfterAd(final Intent intent, final int code) {
        AdManager adManager = AdManager.getInstance(this);
        adManager.showInterstitialAd(() -> startActivityForResultNow(intent, code), AdManager.innerCounter);
    }

    /**
     * Back opens a non-cancelable confirmation instead of leaving; only Yes goes on to
     * onExitConfirmed.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(SinglePhotoVideoActivity.this);
        builder1.setMessage("If you leave this page your changes will be lost.\n\nAre you sure want to Exit ?");
        builder1.setTitle("Confirmation");
        builder1.setCancelable(false);
        builder1.setPositiveButton("Yes", (dialog, which) -> {
            onExitConfirmed(dialog, which);
        });
        builder1.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        AlertDialog alertDialog = builder1.create();
        alertDialog.show();

        // AlertDialog's negative and positive buttons exist only after show(),
        // so they are styled after it.
        final Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Color.RED);


        final Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(Color.DKGRAY);

    }

    /**
     * super.onBackPressed finishes this screen, and the static EditImageActivity instance is
     * finished too when set. The preview is then paused, app.recentPaths goes to
     * AppUtils.deleteRecentFiles and AppUtils.cleanupTempFiles runs.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        super.onBackPressed();
        Activity instance = EditImageActivity.instance;
        if (instance != null) instance.finish();
        playbackController.pauseSlideshow();
        AppUtils.deleteRecentFiles(getApplicationContext(), app.recentPaths);
        AppUtils.cleanupTempFiles();
    }

    @Override
    public void onClick(View v) {
        // Each click wired with this activity lands here, dispatched by view id; ids not listed
        // are ignored.
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.iv_next_done:
                onDoneClicked();
                break;
            case R.id.stickerMore:
                // Both store buttons need an active network and otherwise show a toast.
                if (isNetworkAvailable(activity)) {
                    playbackController.pauseSlideshow();
                    openStickerStore();
                } else {
                    Toast.makeText(activity, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgStore:
                if (isNetworkAvailable(activity)) {
                    playbackController.pauseSlideshow();
                    openParticleStore();
                } else {
                    Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.effectPreviewLayout:
                togglePlayback();
                break;
            case R.id.ll_ivoverlay_click:
                showOverlayPanel();
                break;
            case R.id.ll_ibAddMusic_click:
                showMusicPanel();
                break;
            case R.id.ll_ibAddStrickers:
                showStickerPanel();
                break;
            case R.id.ll_text_click:
                showTextPanel();
                break;
            case R.id.ll_frame_click:
                showFrameEffectPanel();
                break;
            case R.id.ll_filter:
                showFilterPanel();
                break;
            case R.id.imgNoneEffect:
                clearTheme();
                break;
        }
    }

    /**
     * Order matters: themes must exist before loadThemes, copyThemeAssets runs before it so the
     * bundled theme is found, resetEffectTabs binds the views the later steps use, and
     * overlayImage is bound before selectTheme starts animating into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_single_photo_video);
        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        activity = SinglePhotoVideoActivity.this;
        app = MyApplication.getInstance();

        layoutInflater = LayoutInflater.from(SinglePhotoVideoActivity.this);

        themes = new ArrayList<>();
        copyThemeAssets();

        resetEffectTabs();
        processedImagePath = getIntent().getStringExtra("processedImagePath");

        // ImageSaveTask copies this bitmap in the background while the rest of setup continues.
        originalBitmap = decodeBitmapFile(processedImagePath);
        new ImageSaveTask().execute();

        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The preview image is combined from the photo and the same file decoded again and resized
        // to imageSize.
        Bitmap bitmap = BitmapFactory.decodeFile(processedImagePath, bo);
        Bitmap mask = ImageUtil.decodeBitmap(new File(processedImagePath).getAbsolutePath());
        int width = MyApplication.imageSize;
        int height = MyApplication.imageSize;
        mask = ImageUtil.resizeBitmap(mask, width, height);
        Bitmap mainBitmap = ImageUtil.combineBitmaps(bitmap, mask, MyApplication.imageSize, MyApplication.imageSize,
                1, 0);
        footageImage = findViewById(R.id.ivFootage);
        footageImage.setImageBitmap(mainBitmap);

        overlayImage = this.findViewById(R.id.ivOverlay);

        loadThemes();
        // The static state may still read "None" from an earlier session; this one starts with
        // theme 0 selected.
        StorageUtil.selectionState = "Selected";
        selectTheme(selectedThemeIndex);
        populateEffectThumbnails();
        backButton = this.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        nextButton = this.findViewById(R.id.iv_next_done);
        nextButton.setOnClickListener(this);
        initProgressDialog();
        storeButton = this.findViewById(R.id.imgStore);
        storeButton.setOnClickListener(SinglePhotoVideoActivity.this);
        copyStickerAssets();
        loadStickerCategories();
        loadStickerFolder("stiker");
        // Row 0 is marked selected; binding it loads that row's folder, which replaces the stiker
        // list if listFiles put another folder first.
        stickerCategories.get(0).setSelected(true);
        setupStickerCategories();
        // Runs after the music views are bound, since preparing music updates the seek bar and
        // song name.
        initMusicIfReady();

        captureLayout = this.findViewById(R.id.effectPreviewLayout);
    }

    /**
     * The music player and the preview's loops end with the screen.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(musicProgressRunnable);
        handler.removeCallbacks(playbackController);
        if (frameAnimator != null) {
            frameAnimator.stop();
        }
        // The player is released and nulled so later null checks skip it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
