/*
 * Turns a picked video into a square, blur-backed preview with a first ffmpeg pass in onCreate.
 * The user can then layer an animated theme overlay, stickers, text, a border frame and music over
 * that preview. The export runs from onNextClicked through optional audio conversion,
 * mixAudioAndRender and renderVideoWithOverlay, which snapshots bitmapContainer to bitmap_temp.png
 * and composites it with the theme frames through ffmpeg. Worker-thread runners call back onto the
 * main thread between these steps. PlaybackController keeps video, music and frame animation
 * paused or running together. AppUtils.stickers, MyApplication's media listener and the static
 * mainPlayer carry state between steps, and the views are bound only after the first pass
 * succeeds.
 */
package com.tordevex.status.videomaker.SlideShow.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.FramePreviewAdapter;
import adapters.GalleryAdapter;

import helper.ShareExtras;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.Common.Activity.ShareVideoActivity;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.addtext.AddTextProperties;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.addtext.TextEditorDialogFragment;
import com.tordevex.status.videomaker.SlideShow.Music.Activity.MusicTabActivity;
import com.tordevex.status.videomaker.SlideShow.TextStrickers.ClgSingleFingerView;
import com.tordevex.status.videomaker.SlideShow.TextStrickers.StickerEntry;
import com.tordevex.status.videomaker.SlideShow.TextStrickers.StickerTag;
import com.tordevex.status.videomaker.SlideShow.Utill.AudioConverter;
import com.tordevex.status.videomaker.SlideShow.Utill.FrameAnimator;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;
import com.tordevex.status.videomaker.SlideShow.Utill.UnzipUtil;
import com.tordevex.status.videomaker.SlideShow.Utill.UriUtils;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import model.AudioFormat;
import model.ConversionListener;
import model.MediaListener;
import model.StickerCategory;
import model.Theme;

import utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives border choices from FramePreviewAdapter through onFrameChosen and routes every editor
 * button through the single onClick switch.
 */
public class VideoEditActivity extends AppCompatActivity implements FramePreviewAdapter.FrameSelectListener, View.OnClickListener {
    private static final String LOG_TAG = VideoEditActivity.class.getSimpleName();
    LinearLayout noneEffectButton;
    RelativeLayout effectPreviewContainer;
    LinearLayout addMusicButton, musicLayout;
    ImageView musicIcon;
    LinearLayout deleteMusicButton;
    LinearLayout selectMusicButton;
    SeekBar songSeekBar;
    TextView songNameText;
    LinearLayout storeButton;
    TextView creatingProgressText;
    /**
     * Length of the picked video in milliseconds from the intent's duration extra, 0 when absent.
     * It scales the first pass's percentages, the render's progress and the default seek bar.
     */
    long videoDuration;
    TextView musicLabel;
    RoundedHorizontalProgressBar creatingProgressBar;
    /**
     * The one-second loops that move songSeekBar, kept so that a later start or onDestroy can
     * remove them from handler.
     */
    Runnable musicProgressRunnable, defaultProgressRunnable;
    /**
     * Each is set to handler the first time its loop runs and is null before that, which the null
     * checks before removeCallbacks rely on.
     */
    Handler musicProgressHandler, defaultProgressHandler;
    public TextEditorDialogFragment.TextEditor textEditorCallback;
    public TextEditorDialogFragment textEditorDialog;
    /**
     * Export progress dialog, built once the first pass succeeds. The mix and render runners and
     * shareVideoResult dismiss it, and RenderCommandRunner writes its progress views.
     */
    Dialog creatingDialog;
    /**
     * Player for the chosen music track, started and paused together with the preview; null while
     * the default sound is in use and after resetDefaultMusic.
     */
    MediaPlayer musicPlayer;
    MyApplication app;
    /**
     * Created with the activity on the main thread. The progress loops and PlaybackController's
     * ticks all post to it, so onDestroy can remove them all from this one handler.
     */
    private Handler handler = new Handler();
    private FrameLayout addedStickerLayout;
    private LinearLayout stickerLayout;
    private LinearLayout effectSelectLayout, frameLayout;
    private RecyclerView stickerCategoryList, stickerList, frameEffectList;
    private ClgSingleFingerView currentSticker;
    private RelativeLayout bitmapContainer;
    private Bitmap snapshotBitmap;
    private LinearLayout overlayClickLayout, stickerClickLayout, textClickLayout, frameClickLayout;
    private ImageView overlayIcon, stickerIcon, textIcon, frameIcon;
    private ArrayList<StickerCategory> categories = new ArrayList<>();
    private ImageView stickerMoreButton;
    private TextView overlayText, stickerText, textLabel, frameLabel;
    private TextView nextText;
    /**
     * "Default.mp3" means no music is chosen: resumePlayback then runs the video-time seek bar
     * loop, and showMusicInfo hides the delete button.
     */
    private String musicTitle = "Default.mp3";
    private ArrayList<Theme> themes;
    private VideoView videoView;
    private LayoutInflater inflater;
    private ImageView backButton;
    /**
     * Sticker paths of the current category. loadStickerFiles refills this same list object, and
     * each GalleryAdapter wraps it.
     */
    private ArrayList<String> stickerFiles = new ArrayList<>();
    /**
     * Index into themes of the active overlay theme: 0 at start and -1 after clearEffect, which
     * matches no strip item.
     */
    private int selectedTheme = 0;
    private StickerCategoryAdapter stickerCategoryAdapter;
    private GalleryAdapter stickerAdapter;
    private Uri videoUri;
    private Dialog processingDialog;
    private RoundedHorizontalProgressBar processingProgressBar;
    private TextView processingProgressText;
    private View playPauseButton;
    private PlaybackController playbackController = new PlaybackController();
    /**
     * Music position in whole seconds at the moment the preview video completed; mixAudioAndRender
     * uses it as the music's start offset.
     */
    private int musicPositionSec;
    private int stickerCount;
    /**
     * Square preview that the first ffmpeg pass writes into .Tempvideos. The VideoView plays it,
     * the mix reads it, and its length bounds the render.
     */
    private String tempVideoPath;
    /**
     * Set by mixAudioAndRender to the mixed file and by renderVideoWithOverlay to Temp_Video.mp4,
     * both in .lastvideos.
     */
    private String lastVideoPath;
    private FrameLayout stickerContainer;
    /**
     * "Selected" makes the render read the active theme's numbered frames; "None" makes it read
     * StorageUtil's default theme path.
     */
    private String selectedThemeName = "Selected";
    private ImageView overlayImage;
    /**
     * Animator that plays the active theme's frames on overlayImage. It is stopped before a new
     * theme starts and follows pause and resume.
     */
    private FrameAnimator.Controller frameAnimation;

    /**
     * Tick spacing for PlaybackController: 2.5 × 30 = 75, so posts are 75 ms apart.
     */
    private float delaySeconds = 2.5f;
    /**
     * Shared play state, read by PlaybackController.isPaused and by its tick chain.
     */
    boolean paused = false;
    private ImageView frameImage;
    private ArrayList<String> frameFiles;
    private ClgSingleFingerView currentTextSticker;

    /**
     * Preview's MediaPlayer, captured in the VideoView's prepared callback. Its duration bounds
     * the mix, and its volume mutes or restores the preview's audio. Because the field is static,
     * every instance of this screen shares it.
     */
    static MediaPlayer mainPlayer;

    /**
     * Hides the overlay and selects no theme. When loadFrameEffects rebuilds the strip, -1 matches
     * no index, so no item is checked, and the render falls back to the default theme.
     */
    private void clearEffect() {
        overlayImage.setVisibility(View.GONE);
        selectedThemeName = "None";
        selectedTheme = -1;
        loadFrameEffects();
    }

    /**
     * Writes the overlay.png asset into the app cache only when that file is absent, by decoding
     * it and re-encoding it as PNG; PNG ignores the quality argument of 100. Any error is printed
     * and the method returns.
     */
    public void copyOverlayAsset(Context context) {
        File overlayFile = new File(MyApplication.appCacheDir, "overlay.png");
        if (!overlayFile.exists()) {
            AssetManager assetManager = context.getAssets();
            try {
                InputStream in = assetManager.open("overlay.png");
                Bitmap bm = BitmapFactory.decodeStream(in);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(overlayFile);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();

                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }


    /**
     * Runs when the preview video completes. The music is paused and its position is kept in whole
     * seconds, e.g. 12,800 ms gives 12.
     */
    private void pauseMusicOnCompletion(MediaPlayer mp) {
        if (musicPlayer != null) {
            musicPlayer.pause();
            this.musicPositionSec = this.musicPlayer.getCurrentPosition() / 1000;
            Log.e("Sdsjdajhsd", " ---  " + this.musicPlayer.getCurrentPosition());
        }
    }

    /**
     * Opens the picked video in a temporary MediaPlayer to read its length in milliseconds, then
     * releases that player.
     */
    private void probeMusicDuration() {
        MediaPlayer m = MediaPlayer.create(VideoEditActivity.this, videoUri);
        int musicPosition = m.getDuration();
        TimeUnit.MILLISECONDS.toSeconds(musicPosition);
        m.release();
    }

    /**
     * Prepared listener that startMusicPlayback installs once music is chosen. The preview's
     * player is recorded and muted, so only the music is heard, and the video goes back to the
     * start.
     */
    private void onMusicPrepared(MediaPlayer mp) {
        mainPlayer = mp;
        mp.setVolume(0.0f, 0.0f);
        videoView.seekTo(0);
    }

    /**
     * Pauses the preview and stops the current track before the picker opens; the picker's answer
     * comes back to onActivityResult as request 101.
     */
    private void openMusicPicker() {
        playbackController.pausePlayback();
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        openMusicTab();
    }

    /**
     * Called from the interstitial callback in startActivityAfterAd.
     */
    private void startActivityIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Called from the interstitial callback in startActivityForResultAfterAd.
     */
    private void startActivityForResultIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Request code 101 marks the music picker's result in onActivityResult.
     */
    private void openMusicTab() {
        startActivityForResultAfterAd(new Intent(VideoEditActivity.this, MusicTabActivity.class), 101);
    }

    /**
     * The intent is started from the interstitial's callback at the default placement, not
     * directly.
     */
    private void startActivityAfterAd(Intent intent) {
        AdManager.getInstance(this)
                .showInterstitial(() -> startActivityIntent(intent), AdManager.DEFAULT_PLACEMENT);
    }

    private void startActivityForResultAfterAd(Intent intent, int requestCode) {
        AdManager.getInstance(this)
                .showInterstitial(() -> startActivityForResultIntent(intent, requestCode), AdManager.DEFAULT_PLACEMENT);
    }

    /**
     * With no music, or with a path containing none of .amr, .ogg or .acc, mixing starts at once.
     * Otherwise AudioConverter turns the file into MP3. On success the listener's path is replaced
     * by the result before mixing, so the mix reads the MP3.
     */
    private void convertAudioIfNeeded() {
        Log.e("Sdsldjsakd", " -- - " + app.getMediaListener());
        // This is a substring test on the whole path, e.g. /music/song.ogg is converted while
        // /music/song.mp3 is mixed directly.
        if (app.getMediaListener() == null || (!app.getMediaListener().getPath().contains(".amr") && !app.getMediaListener().getPath().contains(".ogg") && !app.getMediaListener().getPath().contains(".acc"))) {
            mixAudioAndRender();
        } else {
            AudioConverter audioConverter = AudioConverter.with(this);
            audioConverter.setFile(new File(app.getMediaListener().getPath()));
            audioConverter.setFormat(AudioFormat.MP3);
            audioConverter.setCallback(new ConversionListener() {
                public void onFailure(Exception e) {
                }

                public void onSuccess(File result) {
                    Log.e("SAdsdsa", " before ===> " + VideoEditActivity.this.app.getMediaListener().getPath());
                    VideoEditActivity.this.app.getMediaListener().setPath(result.getAbsolutePath());
                    Log.e("SAdsdsa", " after ===> " + VideoEditActivity.this.app.getMediaListener().getPath());
                    VideoEditActivity.this.mixAudioAndRender();
                }
            });
            // Conversion starts only after the callback has been set.
            audioConverter.convert();
        }
    }

    /**
     * Hides every sticker's edit controls and pauses playback, then starts the conversion-or-mix
     * step of the export after the interstitial.
     */
    private void onNextClicked() {
        int i = 0;
        while (i < AppUtils.stickers.size()) {
            AppUtils.stickers.get(i).view.hideControls();
            i++;
        }
        playbackController.pausePlayback();
        AdManager.getInstance(this)
                .showInterstitial(() -> convertAudioIfNeeded(), AdManager.DEFAULT_PLACEMENT);
    }

    /**
     * Unpacks the bundled stiker.zip into the sticker directory only when its stiker folder is
     * missing, so later runs reuse that folder. It is the category that loadStickerFiles("stiker")
     * reads first.
     */
    private void extractStickerZip() {
        if (!new File(StorageUtil.getStickerDirectory(VideoEditActivity.this) + "/stiker").exists()) {
            try {
                UnzipUtil.unzip(getAssets().open("stiker.zip"), StorageUtil.getStickerDirectory(VideoEditActivity.this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like extractStickerZip, for the bundled theme1.zip under the theme directory. A
     * failure is logged, and the theme list then lacks that theme.
     */
    private void extractThemeZip() {
        if (!new File(StorageUtil.getThemeDirectory(this) + "/theme1").exists()) {
            try {
                UnzipUtil.unzip(getAssets().open("theme1.zip"), StorageUtil.getThemeDirectory(VideoEditActivity.this) + "/theme1");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("extractThemeZip: ", e.getMessage());
            }
        }
    }

    /**
     * Starts the audio mix on its own thread; on success MixCommandRunner carries videoPath back
     * to renderVideoWithOverlay.
     */
    private void runMixCommand(String[] commands, String videoPath) {
        new Thread(new MixCommandRunner(this, commands, videoPath)).start();
    }

    /**
     * Runs on the worker thread started by runFfmpegAsync. duration is the intent's length in
     * milliseconds; 0 (a video without one) shows no percentage.
     */
    private void executeFfmpeg(long duration, String[] commands) {
        Config.resetStatistics();
        // The progress views are only touched through runOnUiThread, because this callback is not
        // assumed to run on the main thread.
        Config.enableStatisticsCallback(stats -> {
            if (duration <= 0) {
                return;
            }
            // For example, getTime() = 5,000 against a duration of 20,000 gives 25. Values of 100 and
            // above are not shown.
            int percent = (int) (stats.getTime() * 100 / duration);
            if (percent < 100) {
                runOnUiThread(() -> updateProgressText(percent));
            }
        });
        // On success the editor is set up on the main thread in a set order. The zips are
        // extracted before their folders are listed, themes are loaded before loadThemeFrames
        // indexes them, and categories are loaded before the first is marked.
        if (FFmpeg.execute(commands) == 0) {
            processingDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    processingDialog.dismiss();
                    // The export dialog is created here, so it exists before the Next button can
                    // start an export.
                    createCreatingDialog();

                    // bindViews points the VideoView at tempVideoPath, which this pass has just
                    // written.
                    bindViews();
                    extractThemeZip();
                    // loadFrameEffects needs bindViews first, because it shows overlayImage for
                    // the selected item.
                    loadFrameEffects();
                    loadThemes();
                    extractStickerZip();
                    loadStickerCategories();
                    loadStickerFiles("stiker");
                    // The first listed category is marked, so the adapter loads its sticker files
                    // when it binds that row.
                    categories.get(0).setSelected(true);
                    setupStickerCategories();
                    // Starts the overlay animation for selectedTheme, which is 0 on first entry.
                    loadThemeFrames(selectedTheme);

                }
            });
        } else {
            // On failure only the dialog closes, and the editor views stay unbound.
            processingDialog.dismiss();
        }
    }

    /**
     * Writes the first pass's percentage to the processing dialog; it must run on the main thread.
     */
    private void updateProgressText(int percent) {
        processingProgressText.setText(percent + "%");
        processingProgressBar.setProgress(percent);
    }

    /**
     * A tap in the sticker grid reaches addStickerFromFile with that sticker's file path.
     */
    private void setupStickerList() {
        stickerAdapter.setClickListener((view, url) -> addStickerFromFile(view, url));
    }

    /**
     * Horizontal category strip. stickerMoreButton opens the sticker store through onClick.
     */
    private void setupStickerCategories() {
        stickerCategoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerCategoryAdapter = new StickerCategoryAdapter();
        stickerCategoryList.setAdapter(stickerCategoryAdapter);
        stickerMoreButton.setOnClickListener(this);
    }

    /**
     * Adds an image sticker over the video. Playback pauses, the sticker is registered in
     * AppUtils.stickers under its list index and made current, and then every sticker's controls
     * are hidden, the new one's included.
     */
    private void addStickerFromFile(View view, String stickerPath) {
        stickerCount = stickerCount + 1;
        Bitmap bitmap = BitmapFactory.decodeFile(new File(stickerPath).getAbsolutePath());
        playbackController.pauseForEdit();
        // inflate with a root attaches the layout to stickerContainer and returns that container,
        // so the new sticker is its last child.
        FrameLayout newSticker = (FrameLayout) this.inflater.inflate(R.layout.raw_image_sticker, this.stickerContainer);
        currentSticker = (ClgSingleFingerView) newSticker.getChildAt(newSticker.getChildCount() - 1);
        // The tag and the entry take the list size before the add, e.g. with two stickers present
        // the new one gets index 2.
        currentSticker.setTag(new StickerTag(AppUtils.stickers.size(), ""));
        AppUtils.stickers.add(new StickerEntry(currentSticker, AppUtils.stickers.size()));
        AppUtils.currentStickerIndex = AppUtils.stickers.size() - 1;
        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
        currentSticker.setDrawable(bd);
        currentSticker.refresh();
        for (int i = 0; i < AppUtils.stickers.size(); i++) {
            AppUtils.stickers.get(i).view.hideControls();
        }
    }

    /**
     * Final export. bitmapContainer is snapshotted and saved as bitmap_temp.png. ffmpeg then
     * stacks three inputs: videoPath (the mix or the preview), the theme's frames looped at 9 fps,
     * and the snapshot. The result is written on a worker thread to StorageUtil's output path, cut
     * to the preview's length.
     */
    final void renderVideoWithOverlay(String videoPath) {
        Log.e("adksajdksajda", "---- " + videoDuration);
        creatingDialog.show();
        // The snapshot is saved before the command is built, because the third input reads
        // bitmap_temp.png.
        snapshotBitmap = captureViewBitmap(bitmapContainer);
        saveBitmapTemp(snapshotBitmap);
        File outputFileDir = new File(MyApplication.appCacheDir, ".lastvideos");
        if (!outputFileDir.exists()) {
            outputFileDir.mkdirs();
        }
        lastVideoPath = new File(outputFileDir, getTempVideoName()).getAbsolutePath();
        File overlay = new File(MyApplication.appCacheDir, "bitmap_temp.png");
        String output = StorageUtil.getOutputVideoPath(VideoEditActivity.this);
        // Length of the preview file in seconds, e.g. 12,500 ms gives -t 12.5; an unreadable file
        // gives 0.
        float duration = getVideoDurationSeconds(tempVideoPath);
        Log.e(LOG_TAG, "dsajdsadhjsadas === " + duration + " ==> theme :: " + selectedThemeName);
        String theme = StorageUtil.getDefaultThemePath(getApplicationContext());
        Log.e(LOG_TAG, "renderVideoWithOverlay ==> ippath :: " + videoPath + " ==> theme :: " + theme);
        StringBuilder sb = new StringBuilder();
        sb.append("-y");
        sb.append(" -i ");
        sb.append(videoPath);
        // "Selected" rebuilds the static StorageUtil.themeFramePath from the active theme's folder
        // before it is used as the second input.
        if (selectedThemeName.equalsIgnoreCase("Selected")) {
            Log.e(LOG_TAG, "renderVideoWithOverlay zippath ::" + StorageUtil.themeFramePath);
            // numbered frame images of the selected theme: d1.png, d2.png, ...
            StorageUtil.themeFramePath = themes.get(selectedTheme).getPath() + "/d%d.png";
            // -r 9 -loop 1 reads the numbered images as a repeating 9 fps sequence.
            sb.append(" -r 9 -loop 1 -i ");
            sb.append(StorageUtil.themeFramePath);
        } else {
            // With no theme selected, the second input is StorageUtil's default theme path.
            sb.append(" -r 9 -loop 1 -i ");
            sb.append(theme);
        }

        sb.append(" -i ");
        sb.append(overlay);
        sb.append(" ");
        // Each input is scaled to 400x400 with square pixels. The theme frames are laid over the
        // video and the snapshot over both, all at 0:0, and the result is encoded with libx264 for
        // the given number of seconds.
        sb.append("-filter_complex [0]scale=400:400,setsar=1[0_scalled];[1]scale=400:400,setsar=1[1_scalled];[2]scale=400:400,setsar=1[2_scalled];[0_scalled][1_scalled]overlay=0:0[a1];[a1][2_scalled]overlay=0:0 -c:v libx264 -t ");
        sb.append(duration);
        // yuv420p is the pixel format most H.264 players accept.
        sb.append(" -pix_fmt yuv420p ");
        sb.append(output);
        // RenderCommandRunner runs the command and, on success, passes output to shareVideo.
        new Thread(new RenderCommandRunner(this, sb, output)).start();
    }

    /**
     * Position 0 removes the frame; any other position shows that border, scaled to the output
     * size.
     */
    private void onEffectBitmapSelected(int position, Bitmap frame) {
        stickerCount = stickerCount + 1;
        if (position == 0) {

            showFrameBitmap(null);

            return;
        }
        showFrameBitmap(frame);


    }

    /**
     * Entry point for ShareAfterRenderRunnable on the main thread.
     */
    final void shareVideo(String videoPath) {
        shareVideoResult(videoPath);
    }

    /**
     * A null frame clears frameImage; any other bitmap is scaled before it is shown.
     */
    private void showFrameBitmap(Bitmap frame) {
        if (frame == null) {
            frameImage.setImageBitmap(null);
            return;
        }
        scaleFrameBitmap(frame);
    }

    /**
     * Width is MyApplication.maxHeight and height is maxWidth, the same order captureViewBitmap
     * passes to convertToCenterCrop, so frame and snapshot match in size.
     */
    private void scaleFrameBitmap(Bitmap frame) {
        if (frame == null) {
            return;
        }
        Bitmap scaledFrame = Bitmap.createScaledBitmap(frame, MyApplication.maxHeight, MyApplication.maxWidth, false);
        frameImage.setImageBitmap(scaledFrame);
    }

    /**
     * Saves the path as the last shared video, opens ShareVideoActivity with it after the
     * interstitial, and closes the creating dialog.
     */
    private void shareVideoResult(String videoPath) {
        AppUtils.getInstance().saveLastShared(this, videoPath);
        Intent intent = new Intent(this, ShareVideoActivity.class);
        intent.putExtra(ShareExtras.VIDEO_PATH, videoPath);
        startActivityAfterAd(intent);
        Log.e(LOG_TAG,"onFinish: ");
        creatingDialog.dismiss();
    }

    /**
     * Reads the container's duration metadata and returns it in seconds, e.g. 12,500 ms gives
     * 12.5. Any failure, such as an unreadable file or missing metadata, gives 0.
     */
    private float getVideoDurationSeconds(String videoPath) {
        float durationMs;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            durationMs = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            durationMs = 0;
        }
        return (durationMs / 1000.0f);
    }

    /**
     * The seek bar counts whole seconds, e.g. a 15,000 ms video gives a max of 15. Each run
     * re-posts itself every second on the screen's handler, stored in defaultProgressHandler.
     * Stopping it means removing defaultProgressRunnable from that handler; a loop that still runs
     * is removed here first, so one runs at a time.
     */
    private void startDefaultSoundProgress() {
        if (defaultProgressHandler != null) {
            defaultProgressHandler.removeCallbacks(defaultProgressRunnable);
        }
        deleteMusicButton.setVisibility(View.GONE);
        songNameText.setText("Default.mp3");
        // The int cast applies before the division, so the max counts whole seconds.
        songSeekBar.setMax((int) videoDuration / 1000);
        Log.e(LOG_TAG, "DefaultSound ==> getMax " + songSeekBar.getMax() + " ==> " + videoDuration);
        runOnUiThread(defaultProgressRunnable = new Runnable() {
            public void run() {
                // The seek bar follows the video's own position, in whole seconds.
                int mCurrentPosition = videoView.getCurrentPosition() / 1000;
                songSeekBar.setProgress(mCurrentPosition);
                Log.e(LOG_TAG, "DefaultSound ==> pro :: " + mCurrentPosition);
                // Storing handler here is what lets later calls remove this loop.
                defaultProgressHandler = handler;
                defaultProgressHandler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * Shows only this item's check mark, turns the overlay on, starts the theme's frames and then
     * resumes playback. loadThemeFrames also records index as selectedTheme.
     */
    private void selectEffect(List<RelativeLayout> checks, RelativeLayout check, int index, View view) {
        overlayImage.setVisibility(View.VISIBLE);
        selectedThemeName = "Selected";
        for (RelativeLayout otherCheck : checks) {
            otherCheck.setVisibility(View.GONE);
        }
        check.setVisibility(View.VISIBLE);
        loadThemeFrames(index);
        playbackController.resumePlayback();
    }

    /**
     * Rebuilds the theme strip from every folder in the theme directory, showing each folder's
     * thumb.png. The item at selectedTheme is checked and turns the overlay on. A tap passes the
     * item's position as the theme index, which lines up with themes because loadThemes fills it
     * from the same directory.
     */
    private void loadFrameEffects() {
        LinearLayout effectLayout = findViewById(R.id.effectLayout);
        effectLayout.removeAllViews();
        LayoutInflater inflater2 = getLayoutInflater();
        List<Bitmap> bitmaps = new ArrayList<>();
        File effectFiles[] = new File(StorageUtil.getThemeDirectory(this)).listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < effectFiles.length; i++) {
            // A folder without a readable thumb.png gives a null bitmap, and its item then shows
            // no image.
            bitmaps.add(BitmapFactory.decodeFile(effectFiles[i].getAbsolutePath() + "/thumb.png", options));
        }
        // Every item's check view is collected here, so a tap can hide all the others.
        final List<RelativeLayout> tvLayouts = new ArrayList<>(bitmaps.size());
        for (int i2 = 0; i2 < bitmaps.size(); i2++) {
            View effectItem = inflater2.inflate(R.layout.item_theme, effectLayout, false);
            ImageView imageView = effectItem.findViewById(R.id.effectItem);
            RelativeLayout imgCheck = effectItem.findViewById(R.id.imgCheck);
            tvLayouts.add(imgCheck);
            imgCheck.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmaps.get(i2));

            if (i2 == selectedTheme) {
                overlayImage.setVisibility(View.VISIBLE);
                imgCheck.setVisibility(View.VISIBLE);
            }
            // Copied into an effectively final local for use in the click lambda.
            int index = i2;
            imageView.setOnClickListener(view -> selectEffect(tvLayouts, imgCheck, index, view));
            effectLayout.addView(effectItem.findViewById(R.id.frameItemLayout));
        }
    }

    /**
     * Replaces bitmap_temp.png in the app cache with the bitmap as PNG; renderVideoWithOverlay
     * feeds this file to ffmpeg as its top layer. Errors are only printed.
     */
    private void saveBitmapTemp(Bitmap bitmap) {
        File snapshotFile = new File(MyApplication.appCacheDir, "bitmap_temp.png");
        OutputStream out = null;
        try {
            if (snapshotFile.exists()) {
                snapshotFile.delete();
            }
            out = new FileOutputStream(snapshotFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With music, the video stream of the square preview (map 0:0) and the music's first stream
     * (map 1:0) are copied without re-encoding into .lastvideos. Both are limited to the preview
     * player's length in seconds. MixCommandRunner then renders from that file. Without music, the
     * preview file is rendered directly.
     */
    private void mixAudioAndRender() {
        creatingDialog.show();
        if (app.getMediaListener() != null) {

            Log.e("aswdhsajdha ", " prev saved path -> " + lastVideoPath);

            File outputFileDir = new File(MyApplication.appCacheDir, ".lastvideos");
            if (!outputFileDir.exists()) {
                outputFileDir.mkdirs();
            }
            // The name is fixed, and each export overwrites the file because the command starts
            // with -y.
            lastVideoPath = new File(outputFileDir, "Mp3Tempvideo.mp4").getAbsolutePath();
            // Preview player's length in whole seconds, e.g. 14,700 ms gives 14; both -t limits
            // use this value.
            int d = mainPlayer.getDuration() / 1000;

            Log.e("MixAudioToVideo", " --- duration is: " + d);

            // musicPositionSec is already in seconds.
            int audiopos = musicPositionSec;

            String videopath = tempVideoPath;

            // One argument per entry, so a path with '&' or spaces stays one argument.
            String[] cmd = new String[]{"-y", "-ss", "0", "-t", String.valueOf(d),
                    "-i", videopath,
                    "-ss", String.valueOf(audiopos),
                    "-i", app.getMediaListener().getPath(),
                    "-map", "0:0", "-map", "1:0", "-acodec", "copy", "-vcodec", "copy",
                    "-preset", "ultrafast", "-t", String.valueOf(d),
                    lastVideoPath};
            Log.e("MixAudioToVideo", " --- final script is : " + Arrays.toString(cmd));
            if (cmd.length != 0) {
                runMixCommand(cmd, lastVideoPath);
            }

        } else {
            // With no music, the preview file goes straight to the overlay render.
            renderVideoWithOverlay(tempVideoPath);
        }
    }

    /**
     * The same name is used in .Tempvideos for the preview and in .lastvideos for the export.
     */
    private String getTempVideoName() {
        return "Temp_Video.mp4";
    }

    /**
     * Decodes every image in the Border asset folder in listing order. On any failure, the bitmaps
     * decoded so far are returned. onEffectBitmapSelected treats position 0 as no frame.
     */
    public static ArrayList<Bitmap> loadBorderBitmaps(Activity activity) {
        ArrayList<Bitmap> borders = new ArrayList<>();
        try {
            for (String name : activity.getAssets().list("Border")) {
                borders.add(BitmapFactory.decodeStream(activity.getAssets().open("Border" + File.separator + name)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return borders;
    }

    /**
     * Draws the view at its current measured size into an ARGB_8888 bitmap, which keeps
     * transparency for the overlay, then center-crops it to maxHeight by maxWidth. A view whose
     * measured width or height is zero makes createBitmap throw.
     */
    public Bitmap captureViewBitmap(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return convertToCenterCrop(returnedBitmap, MyApplication.maxHeight, MyApplication.maxWidth);
    }

    /**
     * Scales source to cover the target and centers it, cutting off the overflow. For example,
     * 800x600 into 400x400 gives scales 0.5 and 0.667. The larger one wins, so the image becomes
     * about 533x400 at left -67, and about 67 px are cut from each side.
     */
    private static Bitmap convertToCenterCrop(Bitmap source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float widthScale = ((float) width) / ((float) sourceWidth);
        float heightScale = ((float) height) / ((float) sourceHeight);
        float scale = Math.max(widthScale, heightScale);
        float scaledWidth = ((float) sourceWidth) * scale;
        float scaledHeight = ((float) sourceHeight) * scale;
        float left = (((float) width) - scaledWidth) / 2.0f;
        float top = (((float) height) - scaledHeight) / 2.0f;
        RectF targetRect = new RectF(left, top, scaledWidth + left, scaledHeight + top);
        Bitmap output = Bitmap.createBitmap(width, height, source.getConfig());
        new Canvas(output).drawBitmap(source, null, targetRect, null);
        return output;
    }

    /**
     * FEATURE_NO_TITLE must be requested before setContentView.
     * The dialog cannot be cancelled, so it stays up until the ffmpeg pass dismisses
     * it.
     */
    void createProcessingDialog() {
        processingDialog = new Dialog(this, R.style.full_screen_dialog);
        processingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        processingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        processingDialog.setContentView(R.layout.dialog_creating_video);
        processingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        processingDialog.setCancelable(false);


        processingProgressText = processingDialog.findViewById(R.id.progressText);
        processingProgressBar = processingDialog.findViewById(R.id.rh_progress_bar);
        TextView txtTitle = processingDialog.findViewById(R.id.txtTitle);
        TextView dialogTitle = processingDialog.findViewById(R.id.txtDialogTitle);
        txtTitle.setVisibility(View.GONE);
        dialogTitle.setText("Processing Video...");

        // The dialog's banner is loaded into the dialog's own container.
        AdManager.getInstance(this).loadBanner(processingDialog.findViewById(R.id.banner_container), processingDialog.findViewById(R.id.txtNoSpace));
        // The dialog starts at 0%.
        processingProgressText.setText("0%");
        processingProgressBar.setProgress(0);
    }

    /**
     * Shows the text editor and installs its callback. On done, the rendered text bitmap becomes a
     * sticker that is registered and made current just as addStickerFromFile does. Cancel does
     * nothing.
     */
    public void openTextEditor() {
        textEditorDialog = TextEditorDialogFragment.show(this);
        textEditorCallback = new TextEditorDialogFragment.TextEditor() {
            public void onCancel() {

            }

            public void onDone(AddTextProperties properties, Bitmap bitmap) {
                playbackController.pauseForEdit();
                // inflate returns stickerContainer, with the new sticker as its last child.
                addedStickerLayout = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, stickerContainer);
                currentTextSticker = (ClgSingleFingerView) addedStickerLayout.getChildAt(addedStickerLayout.getChildCount() - 1);
                currentTextSticker.setTag(new StickerTag(AppUtils.stickers.size(), ""));
                AppUtils.stickers.add(new StickerEntry(currentTextSticker, AppUtils.stickers.size()));
                AppUtils.currentStickerIndex = AppUtils.stickers.size() - 1;
                BitmapDrawable bd = new BitmapDrawable(VideoEditActivity.this.getResources(), bitmap);
                currentTextSticker.setDrawable(bd);
                currentTextSticker.refresh();
                for (int i = 0; i < AppUtils.stickers.size(); i++) {
                    AppUtils.stickers.get(i).view.hideControls();
                }
            }
        };
        textEditorDialog.setOnTextEditorListener(textEditorCallback);
    }

    /**
     * Builds one category per entry in the sticker directory, each pointing at entry/thumb.png,
     * none selected. The list is cleared first, so a reload after the store replaces it.
     */
    private void loadStickerCategories() {
        categories.clear();
        File dir = new File(StorageUtil.getStickerDirectory(this));

        for (File fileSticker : dir.listFiles()){
            categories.add(new StickerCategory(fileSticker.getAbsolutePath() + "/" + "thumb.png", false));
            Log.e("loadStickerCategories: ", fileSticker.getAbsolutePath() + "/" + "thumb.png");
        }
    }

    /**
     * Builds one theme per entry in the theme directory: the name is the folder name, the icon is
     * its thumb.png, and the path is the folder itself. A missing directory leaves themes empty.
     */
    private void loadThemes() {
        themes.clear();
        File themeDirectory = new File(StorageUtil.getThemeDirectory(this));
        if (themeDirectory.isDirectory()) {
            for (File li : themeDirectory.listFiles()) {
                themes.add(new Theme(li.getAbsoluteFile().getName(), li.getAbsoluteFile() + "/thumb.png", li.getAbsoluteFile() + ""));

                for (int i = 0; i < themes.size(); i++) {
                    Log.e("loadThemes name = " + i, themes.get(i).getName());
                    Log.e("loadThemes icon = " + i, themes.get(i).getIconPath());
                    Log.e("loadThemes zip = " + i, themes.get(i).getPath());
                }
            }
        }
    }

    /**
     * Refills stickerFiles in place with every file in the category folder whose path lacks
     * "thumb", so adapters holding the list see the change after notifyDataSetChanged. A missing
     * folder leaves the list empty.
     */
    public void loadStickerFiles(String parentDir) {
        stickerFiles.clear();

        File dir = new File(StorageUtil.getStickerDirectory(this) + "/" + parentDir);

        if (dir.isDirectory()) {
            for (File li : dir.listFiles()) {
                if (!li.getAbsolutePath().contains("thumb")) {
                    stickerFiles.add(li.getAbsolutePath());
                }
            }
        }


    }

    /**
     * Built like the processing dialog but with the dailogtheme style; RenderCommandRunner writes
     * into its progress text and bar.
     */
    void createCreatingDialog() {
        creatingDialog = new Dialog(this, R.style.dailogtheme);
        creatingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        creatingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        creatingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        creatingDialog.setContentView(R.layout.dialog_creating_video);
        creatingDialog.setCancelable(false);
        creatingProgressText = creatingDialog.findViewById(R.id.progressText);
        creatingProgressBar = creatingDialog.findViewById(R.id.rh_progress_bar);
        TextView txtTitle = creatingDialog.findViewById(R.id.txtTitle);
        TextView dialogTitle = creatingDialog.findViewById(R.id.txtDialogTitle);
        txtTitle.setVisibility(View.GONE);
        creatingProgressText.setText("0%");
        creatingProgressBar.setProgress(0);


        AdManager.getInstance(this).loadBanner(creatingDialog.findViewById(R.id.banner_container), creatingDialog.findViewById(R.id.txtNoSpace));
    }

    /**
     * Music tab controls: the select button opens the picker, and the delete button returns to the
     * default sound.
     */
    private void bindMusicViews() {
        songNameText = findViewById(R.id.txtSongName);
        songSeekBar = findViewById(R.id.seekBarSong);
        selectMusicButton = findViewById(R.id.imgSelectMusic);
        deleteMusicButton = findViewById(R.id.imgDeleteMusic);
        musicLayout = findViewById(R.id.layoutMusicMain);
        selectMusicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.animateClick(v);
                openMusicPicker();
            }
        });
        deleteMusicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.animateClick(v);
                resetDefaultMusic();
            }
        });
    }

    /**
     * Stops and drops the music, so the export no longer mixes it in, turns the preview's own audio
     * back up, and swaps the music progress loop for the video-time loop.
     */
    private void resetDefaultMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        app.setMediaListener(null);
        // Setting the title back to Default.mp3 makes resumePlayback run the video-time loop
        // again.
        musicTitle = "Default.mp3";

        videoView.seekTo(0);
        songSeekBar.setProgress(0);
        if (mainPlayer != null) {
            mainPlayer.setVolume(0.9f, 0.9f);
        }
        if (musicProgressHandler != null) {
            musicProgressHandler.removeCallbacks(musicProgressRunnable);
        }
        startDefaultSoundProgress();
    }

    /**
     * Runs once, after the first pass has written tempVideoPath. It looks up the editor views,
     * sends their clicks to onClick, fills the border list and opens on the overlay tab.
     */
    private void bindViews() {

        bindMusicViews();

        overlayImage = findViewById(R.id.ivOverlay);

        videoView = findViewById(R.id.viFootage);
        videoView.setVideoPath(tempVideoPath);

        // The preview loops, and its player becomes mainPlayer for later volume and duration use.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            mainPlayer = mp;
        });
        videoView.setOnCompletionListener(mp -> {
            pauseMusicOnCompletion(mp);
        });

        playPauseButton = findViewById(R.id.ivPlayPause);
        // The play button shows only while paused, and pausePlayback and resumePlayback toggle it,
        // so it must be found before resumePlayback runs.
        playPauseButton.setVisibility(View.INVISIBLE);

        playbackController.resumePlayback();

        noneEffectButton = findViewById(R.id.imgNoneEffect);
        effectPreviewContainer = findViewById(R.id.effectPreviewLayout);

        backButton = findViewById(R.id.imgBack);
        storeButton = findViewById(R.id.imgStore);
        bitmapContainer = findViewById(R.id.ll_bitmapSF);
        nextText = findViewById(R.id.txtNext);
        nextText.setOnClickListener(this);
        overlayClickLayout = findViewById(R.id.ll_ivoverlay_click);
        overlayIcon = findViewById(R.id.ivoverlay);
        overlayText = findViewById(R.id.txtOverlay);
        addMusicButton = findViewById(R.id.ll_ibAddMusic);
        musicLabel = findViewById(R.id.txtMusic);
        musicIcon = findViewById(R.id.ibAddMusic);
        stickerClickLayout = findViewById(R.id.ll_ibAddStrickers);
        stickerIcon = findViewById(R.id.ibAddStrickers);
        stickerText = findViewById(R.id.txtSticker);
        textClickLayout = findViewById(R.id.ll_text_click);
        textIcon = findViewById(R.id.ivtextview);
        textLabel = findViewById(R.id.txtText);
        frameClickLayout = findViewById(R.id.ll_frame_click);
        frameIcon = findViewById(R.id.ivframeview);
        frameLabel = findViewById(R.id.txtFrame);
        stickerContainer = findViewById(R.id.llContainer);
        effectSelectLayout = findViewById(R.id.selectEffectLayout);
        stickerLayout = findViewById(R.id.stickerLayout);
        frameLayout = findViewById(R.id.frameLayout);


        stickerCategoryList = findViewById(R.id.rvcat_strickers);
        stickerList = findViewById(R.id.rvselect_strickers);
        // The sticker grid has five columns.
        stickerList.setLayoutManager(new GridLayoutManager(this, 5));
        stickerMoreButton = findViewById(R.id.stickerMore);


        frameEffectList = findViewById(R.id.recyclerFrameEffect);
        frameEffectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Border images come from assets, and position 0 means no frame.
        FramePreviewAdapter framePreviewAdapter = new FramePreviewAdapter(this, loadBorderBitmaps(VideoEditActivity.this));
        frameEffectList.setAdapter(framePreviewAdapter);
        frameEffectList.setItemAnimator(new DefaultItemAnimator());


        frameImage = findViewById(R.id.mIvFrame);

        noneEffectButton.setOnClickListener(this);
        overlayClickLayout.setOnClickListener(this);
        stickerClickLayout.setOnClickListener(this);
        textClickLayout.setOnClickListener(this);
        frameClickLayout.setOnClickListener(this);

        effectPreviewContainer.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addMusicButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);

        showOverlayTab();
    }

    /**
     * An interstitial comes first only when the stored count is above 0. Either way, the chosen
     * theme comes back as request 100.
     */
    private void openParticleStore() {
        if (AppUtils.getInstance().getParticleStoreCount(this) > 0) {
            startActivityForResultAfterAd(new Intent(this, ParticleStoreActivity.class), 100);
        } else {
            startActivityForResult(new Intent(this, ParticleStoreActivity.class), 100);
        }
    }

    /**
     * The sticker store follows the same pattern and answers as request 444.
     */
    private void openStickerStore() {
        if (AppUtils.getInstance().getStickerStoreCount(this) > 0) {
            startActivityForResultAfterAd(new Intent(this, StickerStoreActivity.class), 444);
        } else {
            startActivityForResult(new Intent(this, StickerStoreActivity.class), 444);
        }
    }

    /**
     * Only RESULT_OK answers are handled: 100 selects a downloaded theme by name, 101 starts the
     * picked music, and 444 selects a downloaded sticker category. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            Log.e(LOG_TAG, " --- " + requestCode);
            int index = 0;
            if (requestCode != 100) {
                if (requestCode != 101) {
                    if (requestCode == 444) {
                        // Reloaded first, so a category just downloaded is in the list.
                        loadStickerCategories();
                        String cat = intent.getStringExtra("result");
                        while (index < categories.size()) {
                            // Matching is a substring test on the thumb path, e.g. a result of
                            // love matches .../love/thumb.png. Each match reselects, so when
                            // several match, the last one stays selected.
                            if (categories.get(index).getThumbPath().contains(cat)) {
                                for (int j = 0; j < categories.size(); j++) {
                                    categories.get(j).setSelected(false);
                                }
                                categories.get(index).setSelected(true);
                                loadStickerFiles(cat);
                                stickerAdapter.notifyDataSetChanged();
                                stickerCategoryAdapter.notifyDataSetChanged();
                            }
                            index++;
                        }
                        return;
                    }
                    return;
                }
                // The track itself is read from app.getMediaListener(); the intent carries only
                // its title.
                musicTitle = intent.getStringExtra("title");
                Log.e(LOG_TAG, " --- " + app.getMediaListener());
                if (app.getMediaListener() != null) {
                    app.isListenerSet = true;
                    startMusicPlayback();
                }
                songNameText.setText(musicTitle);
            } else {
                // Reloaded so a downloaded theme can be found by name, compared ignoring case.
                loadThemes();
                String frameRequired = intent.getStringExtra("result").toLowerCase();
                while (index < themes.size()) {
                    if (themes.get(index).getName().equalsIgnoreCase(frameRequired)) {
                        // selectedTheme is set before loadFrameEffects, so the strip checks the
                        // new item.
                        selectedTheme = index;
                        selectedThemeName = "Selected";
                        loadFrameEffects();
                        loadThemeFrames(index);
                        playbackController.resumePlayback();
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Replaces any earlier track with a new looping player on the chosen file, shows its info and
     * resumes playback with it. The muting prepared listener takes effect only the next time the
     * VideoView prepares.
     */
    private void startMusicPlayback() {
        Log.e(LOG_TAG, "startMusicPlayback -=---> " + app.getMediaListener());
        if (mainPlayer != null) {
            videoView.setOnPreparedListener(mp -> this.onMusicPrepared(mp));
        }

        MediaListener listener = this.app.getMediaListener();
        if (this.app.getMediaListener() != null) {
            // The player of an earlier track is released, not only stopped.
            if (musicPlayer != null) {
                musicPlayer.release();
            }
            musicPlayer = new MediaPlayer();


            try {
                musicPlayer.setDataSource(app.getMediaListener().getPath());
                musicPlayer.setLooping(true);
                // prepare is synchronous, so showMusicInfo can read the duration right after it.
                musicPlayer.prepare();
                showMusicInfo(listener);

                musicPlayer.setOnPreparedListener(mp -> Log.e(LOG_TAG, " media player is prepared..."));

            } catch (IOException e) {
                Log.e(LOG_TAG, " --- > " + e.getLocalizedMessage());
                e.printStackTrace();
            }
            playbackController.resumePlayback();
        }
    }

    /**
     * Stops the default video-time loop and shows the track title, with a delete button unless the
     * title is Default.mp3. It then runs a one-second loop that moves the seek bar with the
     * music's position, e.g. a 180,500 ms track gives a max of 180.
     */
    private void showMusicInfo(MediaListener listener) {
        if (defaultProgressHandler != null) {
            defaultProgressHandler.removeCallbacks(defaultProgressRunnable);
        }
        // The loop of an earlier track is removed, so one music loop runs.
        if (musicProgressHandler != null) {
            musicProgressHandler.removeCallbacks(musicProgressRunnable);
        }
        Log.e(LOG_TAG, "displayName :: " + listener.displayName + " ==> data :: " + listener.data + " ==> Title :: " + listener.title + " ==> duration :: " + listener.duration);
        songNameText.setText(musicTitle);

        if (!musicTitle.equalsIgnoreCase("Default.mp3")) {
            deleteMusicButton.setVisibility(View.VISIBLE);
        } else {
            deleteMusicButton.setVisibility(View.GONE);
        }


        songSeekBar.setMax(musicPlayer.getDuration() / 1000);
        runOnUiThread(musicProgressRunnable = new Runnable() {
            public void run() {
                if (musicPlayer != null) {
                    int mCurrentPosition = musicPlayer.getCurrentPosition() / 1000;
                    songSeekBar.setProgress(mCurrentPosition);
                    Log.e(LOG_TAG, "setMusicDataLayout ==> pro :: " + mCurrentPosition);
                }
                musicProgressHandler = handler;
                musicProgressHandler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * The overlay tab is the one bindViews opens on.
     */
    private void showOverlayTab() {
        resetTabColors();
        overlayIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected));
        overlayText.setTextColor(getResources().getColor(R.color.menuOptionSelected));
        effectSelectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Greys every tab and hides every panel. Each show*Tab method calls this first, so only its
     * own panel ends up visible.
     */
    public void resetTabColors() {
        overlayIcon.setColorFilter(getResources().getColor(R.color.menuOptionUnSelected));
        stickerIcon.setColorFilter(getResources().getColor(R.color.menuOptionUnSelected));
        textIcon.setColorFilter(getResources().getColor(R.color.menuOptionUnSelected));
        frameIcon.setColorFilter(getResources().getColor(R.color.menuOptionUnSelected));
        musicIcon.setColorFilter(getResources().getColor(R.color.menuOptionUnSelected));

        overlayText.setTextColor(getResources().getColor(R.color.menuOptionUnSelected));
        stickerText.setTextColor(getResources().getColor(R.color.menuOptionUnSelected));
        textLabel.setTextColor(getResources().getColor(R.color.menuOptionUnSelected));
        frameLabel.setTextColor(getResources().getColor(R.color.menuOptionUnSelected));
        musicLabel.setTextColor(getResources().getColor(R.color.menuOptionUnSelected));

        effectSelectLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        musicLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
    }

    private void showStickerTab() {
        resetTabColors();

        stickerIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected));
        stickerText.setTextColor(getResources().getColor(R.color.menuOptionSelected));


        stickerLayout.setVisibility(View.VISIBLE);

        // A new adapter is built on each visit, wrapping the shared stickerFiles list.
        stickerAdapter = new GalleryAdapter(stickerFiles, this);
        stickerList.setAdapter(stickerAdapter);
        setupStickerList();

    }

    /**
     * The text tab has no panel: playback pauses and the text editor dialog opens.
     */
    private void showTextTab() {
        resetTabColors();
        playbackController.pausePlayback();
        textIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected));
        textLabel.setTextColor(getResources().getColor(R.color.menuOptionSelected));
        openTextEditor();
    }

    private void showMusicTab() {
        resetTabColors();

        musicIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected));
        musicLabel.setTextColor(getResources().getColor(R.color.menuOptionSelected));


        musicLayout.setVisibility(View.VISIBLE);
    }

    private void showFrameTab() {
        resetTabColors();

        frameIcon.setColorFilter(getResources().getColor(R.color.menuOptionSelected));
        frameLabel.setTextColor(getResources().getColor(R.color.menuOptionSelected));
        frameLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Shows the processing dialog on the main thread, then runs executeFfmpeg on a new thread.
     */
    private void runFfmpegAsync(String[] commands, long duration) {
        processingDialog.show();
        new Thread(() -> executeFfmpeg(duration, commands)).start();
    }

    /**
     * True when any network is active, without checking that it reaches the internet.
     */
    public boolean isNetworkAvailable(Context context) {
        return ((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /**
     * Leaving needs confirmation: Yes goes through confirmExit, and Cancel only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("If you leave this page your changes will be lost." + "\n\nAre you sure want to Exit ?").setTitle("Confirmation");
        builder.setCancelable(false).setPositiveButton("Yes", (dialog, id) -> {
           confirmExit(dialog, id);
        }).setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
        // Buttons exist only after show().
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    /**
     * Runs the normal back handling, stops playback and clears the shared sticker registry, so its
     * stickers do not carry into a later editor.
     */
    private void confirmExit(DialogInterface dialog, int id) {
        super.onBackPressed();
        playbackController.pausePlayback();
        AppUtils.clearStickers();
    }

    /**
     * One switch handles every editor button. The store buttons need an active network and
     * otherwise show a toast.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.effectPreviewLayout:
                togglePlayback();
                return;
            case R.id.imgBack:
                playbackController.pausePlayback();
                onBackPressed();
                return;
            case R.id.imgNoneEffect:
                clearEffect();
                return;
            case R.id.imgStore:
                if (isNetworkAvailable(this)) {
                    playbackController.pausePlayback();
                    openParticleStore();
                    return;
                }
                Toast.makeText(this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                return;
            case R.id.ll_frame_click:
                showFrameTab();
                return;
            case R.id.ll_ibAddMusic:
                showMusicTab();
                return;
            case R.id.ll_ibAddStrickers:
                showStickerTab();
                return;
            case R.id.ll_ivoverlay_click:
                showOverlayTab();
                return;
            case R.id.ll_text_click:
                showTextTab();
                return;
            case R.id.stickerMore:
                if (isNetworkAvailable(this)) {
                    playbackController.pausePlayback();
                    openStickerStore();
                    return;
                }
                Toast.makeText(this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                return;
            case R.id.txtNext:
                onNextClicked();
                return;
            default:
                return;
        }
    }

    private void togglePlayback() {
        if (playbackController.isPaused()) {
            playbackController.resumePlayback();
        } else {
            playbackController.pausePlayback();
        }
    }

    /**
     * Reads the intent's path and its duration in milliseconds, empties .Tempvideos, then runs the
     * pass that makes the square preview. Views are bound only when that pass succeeds, in
     * executeFfmpeg.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        app = MyApplication.getInstance();
        inflater = LayoutInflater.from(this);
        copyOverlayAsset(this);

        themes = new ArrayList<>();

        videoDuration = getIntent().getLongExtra("duration", 0L);
        videoUri = Uri.parse(getIntent().getStringExtra("path"));
        Log.e(LOG_TAG, "videoInputPath =====> " + videoUri + " ==> " + videoDuration);

        // Files left in .Tempvideos are deleted before the new preview is written.
        File outputFileDir = new File(MyApplication.appCacheDir, ".Tempvideos");
        if (!outputFileDir.exists()) {
            outputFileDir.mkdirs();
        } else if (outputFileDir.isDirectory()) {
            String[] children = outputFileDir.list();
            for (int i = 0; i < children.length; i++) {
                new File(outputFileDir, children[i]).delete();
            }
        }
        tempVideoPath = new File(outputFileDir, getTempVideoName()).getAbsolutePath();


        if (videoUri != null) {
            // The processing dialog must exist before runFfmpegAsync shows it.
            createProcessingDialog();
            probeMusicDuration();
            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + tempVideoPath);

            Log.e(LOG_TAG, "===========> " + tempVideoPath);
            String[] cmd = new String[0];
            // In the filter, scale=-1:400 keeps the aspect ratio at 400 tall and overlay=(W-w)/2
            // centers the clip, e.g. a 225-wide clip sits about 87 px in. 0:a? maps audio only if
            // the clip has any, and -r 25 sets 25 fps.
            try {
                // blurred square background with the scaled video centered on top
                cmd = new String[]{"-y",
                        "-i", UriUtils.getPath(VideoEditActivity.this, videoUri),
                        "-filter_complex", "[0:v]scale=400:400,setdar=1:1,gblur=sigma=20[bg];[0:v]scale=-1:400[ov];[bg][ov]overlay=(W-w)/2:0[mix]",
                        "-map", "[mix]",
                        "-map", "0:a?",
                        "-r", "25",
                        tempVideoPath
                };
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            runFfmpegAsync(cmd, videoDuration);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded on videoView, because pausePlayback needs the views that bindViews sets up.
        if (videoView != null) {
            playbackController.pausePlayback();
        }
    }

    /**
     * The progress loops, the tick chain and the music player end with the screen.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(defaultProgressRunnable);
        handler.removeCallbacks(musicProgressRunnable);
        handler.removeCallbacks(playbackController);
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * FramePreviewAdapter callback for a tapped border.
     */
    @Override
    public void onFrameChosen(int position, Bitmap frame) {
        onEffectBitmapSelected(position, frame);

    }

    /**
     * Keeps the preview video, the music and the theme animation in one play state, the activity's
     * paused flag, and re-posts itself on handler every 75 ms while playing.
     */
    class PlaybackController implements Runnable {
        public boolean isPaused() {
            return paused;
        }

        /**
         * Pauses each player that exists and shows the play button; it needs playPauseButton,
         * which bindViews sets.
         */
        public void pausePlayback() {
            if (videoView != null) {
                videoView.pause();
            }
            if (musicPlayer != null) {
                musicPlayer.pause();
            }

            if (frameAnimation != null) {
                frameAnimation.stop();
            }
            paused = true;
            playPauseButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void run() {
            // Re-posts only while playing, so a pause ends the chain at its next tick.
            if (!paused) {
                handler.postDelayed(playbackController, Math.round(delaySeconds * 30.0f));
            }
        }

        public void resumePlayback() {
            if (videoView != null) {
                videoView.start();

                // With no music chosen, the seek bar follows the video instead.
                if (musicTitle.equalsIgnoreCase("Default.mp3")) {
                    startDefaultSoundProgress();
                }
            }
            if(musicPlayer!=null)
            {
                musicPlayer.start();
            }
            playPauseButton.setVisibility(View.INVISIBLE);

            if (frameAnimation != null) {
                frameAnimation.start();
            }
            paused = false;
            // A tick chain that still runs is removed first, so one runs at a time.
            handler.removeCallbacks(playbackController);
            handler.postDelayed(playbackController, Math.round(delaySeconds * 30.0f));
        }

        /**
         * The pause used when a sticker or a text is added.
         */
        public void pauseForEdit() {
            pausePlayback();
        }
    }

    /**
     * Lists sticker categories by thumbnail; selecting one loads that category's files into
     * stickerFiles.
     */
    private class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryViewHolder> {

        private StickerCategoryAdapter() {
        }

        public StickerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerCategoryViewHolder(inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }

        public void onBindViewHolder(StickerCategoryViewHolder holder, int position) {
            // A missing or unreadable thumb shows the download drawable instead.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(categories.get(position).getThumbPath()).getAbsolutePath());
            if (bitmap != null) {
                holder.thumbnailView.setImageBitmap(bitmap);
            } else {
                holder.thumbnailView.setImageDrawable(getDrawable(R.drawable.download));
            }
            holder.thumbnailView.setBackgroundColor(Color.TRANSPARENT);
            holder.itemView.setOnClickListener(view -> onStickerCategoryClicked(position, view));
            boolean isSelected = categories.get(position).isSelected();
            // The indicator is hidden on every bind, whether the row is selected or not.
            holder.selectedIndicator.setVisibility(View.GONE);
            if (isSelected) {
                // the second-to-last path segment is the category folder name
                String path[] = categories.get(position).getThumbPath().split("/");
                // Binding the selected row reloads stickerFiles from its folder, e.g.
                // .../stiker/thumb.png gives stiker.
                loadStickerFiles(path[path.length - 2]);
            }
        }

        private void onStickerCategoryClicked(int position, View view) {

            // The segment before thumb.png is the category folder name.
            String path[] = categories.get(position).getThumbPath().split("/");
            Log.e(LOG_TAG, "onClick: " + path[path.length - 2]);

            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).setSelected(false);
            }
            categories.get(position).setSelected(true);
            loadStickerFiles(path[path.length - 2]);
            // Both lists are refreshed; stickerAdapter is the one that showStickerTab builds.
            notifyDataSetChanged();
            stickerAdapter.notifyDataSetChanged();

        }

        public int getItemCount() {
            return categories.size();
        }

        public class StickerCategoryViewHolder extends RecyclerView.ViewHolder {
            View selectedIndicator;
            public ImageView thumbnailView;


            public StickerCategoryViewHolder(View view) {
                super(view);
                thumbnailView = view.findViewById(R.id.item_sticker_category);
                selectedIndicator = view.findViewById(R.id.imgSelectedSticker);

            }
        }
    }


    /**
     * Stops the running animation and switches to theme index, which must be valid. Files
     * containing "thumb" are skipped. Only the count of the remaining files is used to build
     * d1.png, d2.png, and so on. For example, 10 such files list d1.png to d10.png.
     */
    public void loadThemeFrames(int index) {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        // Recorded before the listing, so the render and the strip use this index.
        selectedTheme = index;
        frameFiles = new ArrayList<>();
        File dir = new File(themes.get(index).getPath());

        File[] directoryListing = dir.listFiles();


        themes.get(index).getPath().substring(themes.get(index).getPath().lastIndexOf("/"));
        for (File file : directoryListing) {
            if (!file.getAbsolutePath().contains("thumb")) {
                frameFiles.add(file.getAbsolutePath());
            }
        }
        Collections.sort(frameFiles, (lhs, rhs) -> lhs.compareToIgnoreCase(rhs));

        ArrayList<String> framePaths = new ArrayList<>();

        for (int i = 1; i <= frameFiles.size(); i++)
            framePaths.add(dir.getAbsolutePath() + "/d" + String.valueOf(i) + ".png");

        // The frames play on overlayImage, and this animator replaces the one stopped above.
        frameAnimation = FrameAnimator.with(this).create(overlayImage, framePaths, 20);

        frameAnimation.start();
    }

}
