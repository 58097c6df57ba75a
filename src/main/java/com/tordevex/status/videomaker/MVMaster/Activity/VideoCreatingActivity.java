/*
 * Previews a video template, lets the user fill its photo slots and pick music, then builds an
 * FFmpeg argument list from a JSON config in the template's folder and renders it on a background
 * thread. onCreate copies the watermark and calls initViews. initViews sets up the lists and
 * dialogs, then starts DataLoadTask, which reads the config, creates one empty entry per slot,
 * sizes the player card and starts the ExoPlayer preview. A slot edit runs pickImageForSlot, then
 * the photo chooser, then the cropper, then handleCropResult, with the slot number kept in the
 * static selectedIndex. Next shows an interstitial, then createVideo runs FFmpeg, and a successful
 * run hands outputPath to openSavedVideo. MyApplication.pendingPaths is shared: the thumbnail
 * strip displays it and createVideo reads the photo paths from it.
 */
package com.tordevex.status.videomaker.MVMaster.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MVMaster.Gallery.CropActivity;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.Music.Activity.MusicTabActivity;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;

import dialog.LoadingDialogFragment;
import model.CategoryResponse;
import tools.FileUtils;
import utils.AppUtils;
import app.ui.adapter.ImageSelectAdapter;
import model.AudioInfo;

/**
 * The template `item` and `openSavedVideo` are used without being declared in this class, so they
 * come from the superclass; clicks on the next, music, full-player and back views are all routed
 * through the single onClick below.
 */
public class VideoCreatingActivity
        extends VideoRouterActivity
        implements View.OnClickListener {
    private String tag = VideoCreatingActivity.class.getSimpleName();
    /**
     * Written by the FFmpeg thread after a successful run; proceedAfterAd checks it so a later
     * Next opens the finished video instead of encoding again.
     */
    public boolean encodingDone = false;
    Dialog goBackDialog;
    Dialog progressDialog;
    RoundedHorizontalProgressBar progressBar;
    TextView progressText;
    SimpleExoPlayer player;
    /**
     * All three handlers are created with the activity on the main thread, so they post to the UI
     * thread; onDestroy clears every one of them.
     */
    Handler playHandler = new Handler();
    Handler progressHandler = new Handler();
    Handler loopHandler = new Handler();
    DefaultHttpDataSourceFactory dataSourceFactory;
    CategoryResponse.Category videoInfo;
    AudioInfo selectedAudio;
    ExtractorsFactory extractorFactory;
    File workDir;
    MediaSource mediaSource;
    FrameLayout musicView;
    TextView musicLabel;
    ImageView musicIcon;
    CardView playerCard;
    TextView nextButton;
    ImageView backButton;
    PlayerView playerView;
    RelativeLayout previewLayout;
    TextView titleText;
    RecyclerView imageList;
    ImageSelectAdapter imageAdapter;
    LinearLayout musicSelection;
    /**
     * Set by createVideo to a fresh path from AppUtils.getOutputPath and passed to openSavedVideo
     * once encoding succeeds.
     */
    String outputPath = "";
    /**
     * Only one MediaSource is prepared, so the preview has a single window and this index stays 0.
     */
    int windowIndex = 0;
    TrackSelector trackSelector;
    String folderName = "";
    /**
     * Parsed in DataLoadTask from the template file whose name contains "system_log"; createVideo
     * reads its "images", "initial_inputs", "a", "b", "b1", "c" and "d" arrays. It stays null if
     * no such file parses, and createVideo then throws inside its try and only logs.
     */
    JSONObject config;
    /**
     * Starts true because initPlayer sets playWhenReady to true; togglePlayback uses it to choose
     * between pause and resume.
     */
    boolean isPlaying = true;
    long playbackPosition = 0;
    LoadingDialogFragment loadingDialog;
    // Video actual duration in seconds (e.g. 23 for 23-second videos)
    int videoDurationSec = 23;
    /**
     * Extra keys read from the music screen's result, which returns under requestCodeAudio (11).
     */
    public static String audioPathKey = "audio_path";
    public static String startTimeKey = "start_time";
    public static int requestCodeAudio = 11;
    /**
     * The start time from the music screen, passed verbatim after "-ss" in the FFmpeg arguments.
     */
    String audioStartTime = "";
    private Button fullPlayerButton;
    RecyclerView selectedImagesList;
    SelectedImagesAdapter selectedImagesAdapter;

    /**
     * Shows one thumbnail per entry of MyApplication.pendingPaths; the item count follows that
     * list, so handleCropResult must notify this adapter after changing it.
     */
    class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedImageHolder> {

        public class SelectedImageHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            public SelectedImageHolder(View parent) {
                super(parent);
                this.thumbnail = parent.findViewById(R.id.imageview);
            }
        }

        SelectedImagesAdapter() {
        }

        @Override
        public void onBindViewHolder(SelectedImagesAdapter.SelectedImageHolder holder, final int position) {
            try {
                // Disk and memory caching are both off, so every bind reloads the file from its
                // path and a photo replaced at the same path shows its current content.
                RequestBuilder<Drawable> glideRequest = Glide.with(getApplicationContext()).load(MyApplication.pendingPaths.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE);
                glideRequest.skipMemoryCache(true).into(holder.thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public SelectedImagesAdapter.SelectedImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedImagesAdapter.SelectedImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_selected_images, parent, false));
        }

        @Override
        public int getItemCount() {
            return MyApplication.pendingPaths.size();
        }
    }

    /**
     * The slot being edited, set before the chooser opens and read when the crop result comes
     * back; being static, it is shared by every instance of the screen.
     */
    public static int selectedIndex = 0;
    /**
     * One entry per template slot, created as "" by DataLoadTask from videoInfo.getImageCount(),
     * and only when the template folder exists.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList();
    /**
     * Same length as selectedImagePaths once onPostExecute has filled it; it is the list handed to
     * imageAdapter.setImages after each crop.
     */
    private ArrayList<String> previewPaths = new ArrayList();
    String previewVideoPath = "";
    /**
     * Chooses between the "b1" and "b" filter arrays in createVideo and whether the watermark file
     * is added as an input.
     */
    private boolean hasWatermark = true;

    /**
     * Reads the "cropUrl" extra; a null intent or a missing extra leaves everything unchanged.
     * Each list is updated with remove-then-add at selectedIndex, which keeps its length, so
     * selectedIndex must be a valid index in both lists. Example: slots ["", "", ""] with index 1
     * and path p become ["", p, ""].
     */
    private void handleCropResult(Intent data) {
        Uri resultUri = data != null && data.getStringExtra("cropUrl") != null ? Uri.parse(data.getStringExtra("cropUrl")) : null;
        if (resultUri != null) {
            String path = resultUri.getPath();
            AppUtils.refreshGallery(this, new File(path));

            selectedImagePaths.remove(selectedIndex);
            selectedImagePaths.add(selectedIndex, path);
            Log.e(tag, "handleCropResult ==> path :: " + path + " ==> index ::" + selectedIndex);

            for (int j = 0; j < previewPaths.size(); j++) {
                Log.e("spider pela= ", previewPaths.get(j));
            }

            previewPaths.remove(selectedIndex);

            for (int j = 0; j < previewPaths.size(); j++) {
                Log.e("spider vachhe= ", previewPaths.get(j));
            }

            previewPaths.add(selectedIndex, path);
            // The render reads MyApplication.pendingPaths, so the slot's photo is replaced there
            // too, and the thumbnail strip shows it.
            if (selectedIndex < MyApplication.pendingPaths.size()) {
                MyApplication.pendingPaths.set(selectedIndex, path);
                selectedImagesAdapter.notifyDataSetChanged();
            }

            for (int j = 0; j < previewPaths.size(); j++) {
                Log.e("spider pachi= ", previewPaths.get(j));
            }

            // Redraws the slot list from previewPaths so the edited slot shows the cropped image.
            imageAdapter.setImages(previewPaths);
        }
    }

    /**
     * The order matters: videoInfo must be set before setupProgressDialog reads its title, and
     * imageAdapter and the player views must exist before DataLoadTask's onPostExecute uses them.
     */
    private void initViews() {

        selectedImagesList = findViewById(R.id.rv_selected_images);
        selectedImagesList.setLayoutManager(
                new LinearLayoutManager(VideoCreatingActivity.this,
                        LinearLayoutManager.HORIZONTAL, false));
        selectedImagesAdapter = new SelectedImagesAdapter();
        selectedImagesList.setAdapter(selectedImagesAdapter);
        musicLabel = findViewById(R.id.tv_change_music);
        imageList = findViewById(R.id.rv_image_selection);
        musicView = findViewById(R.id.fl_music_view);
        musicIcon = findViewById(R.id.iv_music);
        musicSelection = findViewById(R.id.ll_music_selection);
        playerCard = findViewById(R.id.cv_player_parent);
        playerView = findViewById(R.id.pv_video_player);
        previewLayout = findViewById(R.id.rl_video_preview);
        fullPlayerButton = findViewById(R.id.bt_full_player);
        backButton = findViewById(R.id.ib_icon_back);
        nextButton = findViewById(R.id.cv_next);
        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // receive video info
        videoInfo = item;
        // A local file path is played from disk and any other value is streamed over HTTP, as
        // chosen in initPlayer.
        previewVideoPath = videoInfo.getVideoPath();
        // setup video progress dailog
        setupProgressDialog();
        // setup go back dialog
        setupGoBackDialog();
        // init image list
        initImageList();
        // Started last, after initImageList, because onPostExecute calls
        // imageAdapter.setImagesText on the UI thread.
        new DataLoadTask().execute();

        nextButton.setOnClickListener(this);
        musicView.setOnClickListener(this);
        fullPlayerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Passed as the callback to showInterstitialAd, so rendering starts only after the ad flow
     * calls back.
     */
    private void createVideoAfterAd() {
        createVideo();
    }

    private void loadBannerAd() {
        LinearLayout banner = findViewById(R.id.banner_container);
        TextView txtNoSpace = findViewById(R.id.txtNoSpace);
        AdManager.getInstance(this).showBanner(banner, txtNoSpace);
    }

    private void onNextClicked() {
        AppUtils.disableView(nextButton);
        // When encoding has already succeeded this opens the result directly; otherwise the ad is
        // shown and then the video is created.
        proceedAfterAd();
    }

    private void onFullPlayerClicked() {
        togglePlayback();
    }


    /**
     * Decodes the bundled PNG and re-encodes it into the base directory once; an existing file is
     * kept as is. Failures are only logged, so the file can be absent when createVideo later adds
     * it as an FFmpeg input.
     */
    public void copyWatermarkAsset(Context context) {
        File file = new File(AppUtils.getBaseDir(this), "watermark.png");
        if (!file.exists()) {
            AssetManager manager = context.getAssets();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(manager.open("watermark.png"));
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_creating);
        // copy watermark from assets to storage
        copyWatermarkAsset(this);

        loadingDialog = new LoadingDialogFragment();
        loadingDialog.setCancelable(false);
        loadBannerAd();

        initViews();
    }

    /**
     * Drops any pending callbacks so none run after the activity is destroyed, and releases the
     * player however the screen ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playHandler.removeCallbacksAndMessages(null);
        loopHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        if (player != null) player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }

    /**
     * Loads the template folder off the UI thread, then sizes and starts the player and fills the
     * slot lists on the UI thread.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The sanitized folder name is appended to the base directory here, and again in
            // createVideo to locate the "initial_inputs" files.
            folderName = AppUtils.sanitizeName(videoInfo.getFolderName());
            // Template length in seconds; runFfmpeg's progress callback divides FFmpeg's elapsed
            // time by it.
            videoDurationSec = videoInfo.getDuration();


            String filepath = AppUtils.getBaseDir(VideoCreatingActivity.this) + folderName;
            workDir = new File(filepath);
            if (workDir.exists()) {
                // Every file whose name contains "system_log" is tried, so the last one that
                // parses wins; parse errors are swallowed and leave config as it was.
                for (File f : workDir.listFiles()) {
                    if (f.getName().contains("system_log")) {
                        try {
                            config = new JSONObject(FileUtils.readFile(f.getAbsolutePath()));
                        } catch (Throwable e) {
                        }
                    }
                }
                // Slots are created only when the folder exists; otherwise both lists stay empty
                // and onPostExecute skips the slot setup.
                for (int i = 0; i < videoInfo.getImageCount(); i++) {
                    selectedImagePaths.add("");
                    Log.e(tag, "DataLoadTask ==> getImageCount :: " + i);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A width of 540 takes the portrait layout sized from the screen height; any other
            // width takes the 16:9 layout sized from the screen width.
            if( videoInfo.getWidth() == 540) {
                fitPlayerToHeight();
            }
            else {
                fitPlayerToWidth();
            }
            initPlayer();
            if (selectedImagePaths.size() > 0) {
                Log.e(tag, "DataLoadTask ==> size :: " + selectedImagePaths.size());
                imageAdapter.setImagesText(selectedImagePaths);

                // Gives previewPaths one "" per slot so handleCropResult can replace entries by
                // index.
                for (int i = 0; i < selectedImagePaths.size(); i++) {
                    previewPaths.add("");
                    Log.e(tag, "DataLoadTask ==> "+previewPaths.get(i)+" ===> " + selectedImagePaths.size() + " :: 1");
                }
            }
        }

    }


    /**
     * Pauses first so the overlay state is set, then stops and releases the player before
     * finishing.
     */
    void releaseAndExit() {
        pausePlayer();

        if (player != null)  {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }

        // exit
        finish();
    }


    /**
     * Not cancelable, so the full-screen progress dialog stays up until encoding ends.
     */
    void setupProgressDialog() {
        // The dialog fills the screen and shows the template title, a native ad, and a percentage
        // text and bar that updateProgress drives.
        progressDialog = new Dialog(this,R.style.dailogtheme);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.dialog_creating_video);
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressDialog.setCancelable(false);
        titleText = progressDialog.findViewById(R.id.txtTitle);
        titleText.setText(videoInfo.getTitle());
        progressText = progressDialog.findViewById(R.id.progressText);

        LinearLayout banner = progressDialog.findViewById(R.id.banner_container); // container in dialog
        TextView txtNoSpace = progressDialog.findViewById(R.id.txtNoSpace);       // "no space" text
        // show native ad in the dialog
        AdManager.getInstance(VideoCreatingActivity.this).showNativeAd(banner, txtNoSpace);

        progressText.setText("0%");
        progressBar = progressDialog.findViewById(R.id.rh_progress_bar);
        progressBar.setProgress(0);
    }


    /**
     * Cancel resumes playback and Yes leaves the screen; neither button, nor showGoBackDialog,
     * changes isPlaying or the preview overlay.
     */
    void setupGoBackDialog() {
        goBackDialog = new Dialog(this);
        goBackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        goBackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        goBackDialog.setContentView(R.layout.dialog_go_back);
        goBackDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackDialog.dismiss();
                if (player != null) player.setPlayWhenReady(true);
            }
        });
        goBackDialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackDialog.dismiss();
                releaseAndExit();
            }
        });
    }



    /**
     * Plain string replacement applied in sequence to each config string. Example:
     * "[0]{pythonf}=t=in" becomes "[0]fade=t=in", and "{system}" becomes "-filter_complex".
     * Because each token includes its closing brace, "{system}" does not match inside
     * "{systembeta}".
     */
    public String expandTokens(String input) {
        Log.e(tag, "expandTokens ==> "+input);
        // App token -> FFmpeg token
        return input
                .replace("{pythoncomplex}", "filter_complex")
                .replace("{pythonmerge}", "alphamerge")
                .replace("{pythono}", "overlay")
                .replace("{pythonz}", "zoom")
                .replace("{pythonf}", "fade")

                .replace("{system}", "-filter_complex")
                .replace("{systembeta}", "alphamerge")
                .replace("{sarlog}", "setsar")
                .replace("{alphaversion}", "zoompan")
                .replace("{scancode}", "fade")
                .replace("{syscon}", "concat")
                .replace("{logdash}", "overlay")
                .replace("{dashcode}", "-map");
    }

    void onBackClicked() {
        showGoBackDialog();
    }



    void proceedAfterAd() {
        if (encodingDone) {
            onEncodingFinished();
        } else {
            AdManager.getInstance(this)
                    .showInterstitialAd(VideoCreatingActivity.this::createVideoAfterAd, AdManager.innerCounter);
        }
    }



    /**
     * isPlaying decides the direction: true pauses and shows the overlay, false hides the overlay
     * and plays.
     */
    void togglePlayback() {
        if (isPlaying) pausePlayer();
        else resumePlayer();
    }



    /**
     * Runs on the FFmpeg thread after a successful run as well as from proceedAfterAd, so the bar
     * reset is posted to the UI thread; openSavedVideo is called on whichever thread calls this.
     */
    void onEncodingFinished() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
            }
        });
        openSavedVideo(videoInfo, outputPath);
    }

    /**
     * Does nothing before the player exists; otherwise it marks the state paused and shows the
     * preview overlay over the video.
     */
    void pausePlayer() {
        if (player != null) {
            isPlaying = false;
            previewLayout.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
        }
    }



    /**
     * Needs an initialised player, because it calls it without a null check.
     */
    void resumePlayer() {
        previewLayout.setVisibility(View.GONE);
        player.setPlayWhenReady(true);
        isPlaying = true;
    }

    /**
     * Builds the player with a track selector whose bandwidth meter always reports 0. If
     * previewVideoPath names an existing file, for example a path under the app's storage, it is
     * read through DefaultDataSourceFactory; any other string is loaded with the HTTP factory.
     * Preparation here starts playback immediately.
     */
    void initPlayer() {
        try {
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(
                    new BandwidthMeter() {
                        @Override
                        public void addEventListener(Handler handler, BandwidthMeter.EventListener listener) {

                        }

                        @Override
                        public void removeEventListener(BandwidthMeter.EventListener listener) {

                        }

                        @Override
                        public long getBitrateEstimate() {
                            return 0;
                        }

                        @Override
                        public TransferListener getTransferListener() {
                            return null;
                        }
                    }
            )));
        } catch (Exception e) {
            Log.e("videoActivity", "exp_player" + e.toString());
        }

        dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        // Produces Extractor instances for parsing the media data.
        extractorFactory = new DefaultExtractorsFactory();
        // Uri of the video to be played.
        Uri videoUri = Uri.parse(previewVideoPath);

        // For a plain file path, Uri.toString() gives back the same path, so this checks the path
        // itself.
        File file = new File(videoUri.toString());
        // Create the MediaSource
        if (file.exists()) {
            mediaSource = new ExtractorMediaSource(
                    videoUri,
                    new DefaultDataSourceFactory(this, "ua"),
                    new DefaultExtractorsFactory(),
                    null,
                    null);
        } else {
            mediaSource = new ExtractorMediaSource(
                    Uri.parse(previewVideoPath),
                    dataSourceFactory,
                    extractorFactory,
                    null,
                    null);
        }
        playerView.setPlayer(player);
        // Prepares with the position reset and the state kept; addPlayerListener prepares the same
        // source a second time after seeking.
        player.prepare(this.mediaSource, true, false);
        player.setVideoScalingMode(2);
        player.setPlayWhenReady(true);

        addPlayerListener();
    }

    /**
     * Only the ended state is acted on; every other callback just logs. After registering, it
     * seeks to windowIndex/playbackPosition and prepares the source again.
     */
    public void addPlayerListener() {

        player.addListener(new Player.EventListener() {
            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.d("PlayerABC", "onShuffleModeEnabledChanged");
            }

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                Log.d("PlayerABC", "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.d("PlayerABC", "onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("PlayerABC", "onLoadingChanged");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("PlayerABC", "onPositionDiscontinuity");
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d("PlayerABC", "onRepeatModeChanged");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.d("PlayerABC", "onPlaybackParametersChanged");
            }

            @Override
            public void onSeekProcessed() {
                Log.d("PlayerABC", "onSeekProcessed");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d("PlayerABC", "onPlayerStateChanged");
                try {
                    // The preview rewinds to the start and pauses
                    // instead of looping.
                    if (player != null && playbackState == Player.STATE_ENDED) {
                        if (player == null) {
                            return;
                        }
                        playbackPosition = 0;
                        player.seekTo(windowIndex, playbackPosition);
                        player.setPlayWhenReady(false);
                    }
                } catch (Error e) {
                    Log.e("ERROR", e.getMessage());
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("PlayerABC", "onPlayerError");
            }
        });
        player.seekTo(windowIndex, playbackPosition);
        player.prepare(mediaSource, true, false);


    }

    void setMusicSelected() {
        // Marks the music button as active once a track has been chosen.
        musicView.setBackground(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.button_shape));
        musicIcon.setColorFilter(MyApplication.getInstance().getResources().getColor(R.color.white));
    }

    /**
     * Width is the screen width minus 32 dp, and height is 9/16 of that. Example: a 1080 px screen
     * where 32 dp is 96 px gives 984 × 553.
     */
    void fitPlayerToWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels - AppUtils.dpToPx(this, 32); // margins + padding
        int height = width * 9 / 16; // only for landscape

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerCard.getLayoutParams();
        lp.width = width;
        lp.height = height;
        playerCard.setLayoutParams(lp);
        playerCard.setVisibility(View.VISIBLE);
    }

    /**
     * Height is the screen height minus 254 dp, and width is 9/16 of that. Example: a 2340 px
     * screen where 254 dp is 762 px gives a height of 1578 and a width of 887.
     */
    void fitPlayerToHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels - AppUtils.dpToPx(this, 254); // margins + padding
        int width = height * 9 / 16; // only for portrait

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerCard.getLayoutParams();
        lp.width = width;
        lp.height = height;

        playerCard.setLayoutParams(lp);
        playerCard.setVisibility(View.VISIBLE);
    }


    /**
     * Stores the slot before opening the chooser; its result returns under request code 1 and
     * continues in openCropper.
     */
    public void pickImageForSlot(int index) {
        selectedIndex = index;
        startActivityForResult(new Intent(this, ChoosePhotoActivity.class), 1);
    }


    void initImageList() {
        LinearLayoutManager horizontalLayout
                = new LinearLayoutManager(VideoCreatingActivity.this);
        horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(horizontalLayout);
        imageAdapter = new ImageSelectAdapter(this);
        imageList.setAdapter(imageAdapter);
    }

    void showGoBackDialog() {
        if (player != null) player.setPlayWhenReady(false);
        goBackDialog.show();
    }

    void showProgressDialog() {
        progressDialog.show();
    }

    /**
     * Sends the chosen Uri as the "mUrl" extra; the cropper's result returns under request code
     * 100 and reaches handleCropResult.
     */
    void openCropper(Uri selectedUri) {
        String destination = AppUtils.getCropDir(this) + "image" + selectedIndex + ".png";
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("mUrl", selectedUri);
        startActivityForResult(intent, 100);

    }

    /**
     * Routes results by request code: 1 goes to the cropper, 69 and 100 go to handleCropResult,
     * and requestCodeAudio stores the chosen track. The audio branch reads its extras from the
     * intent without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri selectedUri = data != null && data.getStringExtra("imgUrl") != null ? Uri.parse(data.getStringExtra("imgUrl")) : null;
                    if (selectedUri != null) {
                        Log.e(tag, "onActivityResult ==> uri :: " + selectedUri);
                        openCropper(selectedUri);
                    } else {
                        Toast.makeText(VideoCreatingActivity.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                    }
                    return;
                case 69:
                    handleCropResult(data);
                    return;

                default:
                    if (requestCode == requestCodeAudio) {
                        audioStartTime = data.getStringExtra(startTimeKey);
                        selectedAudio = Parcels.unwrap(data.getParcelableExtra(audioPathKey));
                        musicSelection.setVisibility(View.VISIBLE);
                        musicLabel.setText(selectedAudio.getTitle());
                        setMusicSelected();
                        return;
                    }
                    if (requestCode == 100) {
                        handleCropResult(data);
                    }
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        showGoBackDialog();
    }

    /**
     * Dispatches on the view id; ids other than the four handled ones do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.bt_full_player) {
            if (id != R.id.cv_next) {
                if (id == R.id.ib_icon_back) {
                    onBackClicked();
                } else if (id == R.id.fl_music_view) {
                    startActivityForResult(new Intent(this, MusicTabActivity.class), requestCodeAudio);
                }
            } else {
                onNextClicked();
            }
        } else {
            onFullPlayerClicked();
        }
    }

    /**
     * Assembles the arguments in a fixed order. First, for each "images" entry, its prefix, that
     * slot's photo path and its postfix. Then the "initial_inputs" files from the template folder,
     * the optional audio and watermark inputs, the token-expanded "a", "b1" or "b", "c" and "d"
     * arrays, "-preset ultrafast", and finally the output path. Example: prefix ["-loop", "1",
     * "-i"] with an empty postfix yields "-loop 1 -i <photo>".
     */
    void createVideo() {
        ArrayList<String> args = new ArrayList();
        outputPath = AppUtils.getOutputPath(this);
        try {
            JSONArray imageJsonArray = config.getJSONArray("images");
            for (int imgIndex = 0; imgIndex < imageJsonArray.length(); imgIndex++) {
                JSONObject object = imageJsonArray.getJSONObject(imgIndex);
                JSONArray pre = object.getJSONArray("prefix");
                if (pre.length() > 0) {
                    for (int p = 0; p < pre.length(); p++) {
                        args.add(pre.getString(p));
                    }
                }
                // The "images" array is matched to pendingPaths by index, so the config must not
                // list more images than pendingPaths holds.
                args.add(MyApplication.pendingPaths.get(imgIndex));

                JSONArray post = object.getJSONArray("postfix");
                if (post.length() > 0) {
                    for (int p = 0; p < post.length(); p++) {
                        args.add(post.getString(p));
                    }
                }
            }


            JSONArray extraInputArray = config.getJSONArray("initial_inputs");
            for (int jsonIndex = 0; jsonIndex < extraInputArray.length(); jsonIndex++) {
                JSONObject object = extraInputArray.getJSONObject(jsonIndex);
                JSONArray pre = object.getJSONArray("prefix");
                if (pre.length() > 0) {
                    for (int p = 0; p < pre.length(); p++) {
                        args.add(pre.getString(p));
                    }
                }
                String baseDirPath = AppUtils.getBaseDir(this) + folderName;
                // Template-supplied inputs are resolved by their "name" inside the template's own
                // folder.
                args.add(baseDirPath + File.separator + object.getString("name"));

                JSONArray post = object.getJSONArray("postfix");
                if (post.length() > 0) {
                    for (int p = 0; p < post.length(); p++) {
                        args.add(post.getString(p));
                    }
                }
            }

            // add audio selected
            if (selectedAudio != null) {
                // Placing "-ss" before "-i" makes FFmpeg start reading this audio input at the
                // chosen offset.
                args.add("-ss");
                args.add(audioStartTime);
                args.add("-i");
                args.add(selectedAudio.getPath());
            }

            if (hasWatermark) {
                args.add("-i");
                // The same path copyWatermarkAsset writes, built here by plain string
                // concatenation onto the base directory.
                args.add(AppUtils.getBaseDir(this) + "watermark.png");
            }

            // Only these filter arrays go through expandTokens; prefix, postfix and input strings
            // are passed exactly as stored.
            JSONArray aArray = config.getJSONArray("a");
            if (aArray.length() > 0) {
                for (int i = 0; i < aArray.length(); i++) {
                    args.add(expandTokens(aArray.getString(i)));

                }
            }

            // add video with or without watermark
            if (hasWatermark) {
                JSONArray b1Array = config.getJSONArray("b1");
                if (b1Array.length() > 0) {
                    for (int i = 0; i < b1Array.length(); i++) {
                        args.add(expandTokens(b1Array.getString(i)));

                    }
                }
            } else {
                JSONArray bArray = config.getJSONArray("b");
                if (bArray.length() > 0) {
                    for (int i = 0; i < bArray.length(); i++) {
                        args.add(expandTokens(bArray.getString(i)));

                    }
                }

            }

            JSONArray cArray = config.getJSONArray("c");
            if (cArray.length() > 0) {
                for (int i = 0; i < cArray.length(); i++) {
                    args.add(expandTokens(cArray.getString(i)));

                }
            }

            JSONArray dArray = config.getJSONArray("d");
            if (dArray.length() > 0) {
                for (int i = 0; i < dArray.length(); i++) {
                    args.add(expandTokens(dArray.getString(i)));
                }
            }

            args.add("-preset");
            args.add("ultrafast");
            args.add(outputPath);

            for (int i = 0; i < args.size(); i++) {
                Log.e(tag, "createVideo ==> command ==> " + args.get(i));
            }

            // The dialog is shown right after the thread starts, and the preview is paused. An
            // exception anywhere above, such as a missing key, means no command runs and the error
            // is only logged.
            runFfmpeg(args.toArray(new String[args.size()]));
            showProgressDialog();
            pausePlayer();
        } catch (Throwable th) {
            Log.e("JSONParser>>>", Log.getStackTraceString(th));
        }
    }

    /**
     * Runs FFmpeg synchronously on a new thread, with a statistics callback feeding the progress
     * UI. A return code of 0 counts as success and leads to onEncodingFinished; any other code
     * only closes the dialog.
     */
    public void runFfmpeg(String[] args) {

        Log.e(tag, "gfhhghfghghfg ==== " + videoDurationSec);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Statistics are reset first so values from an earlier run on this screen do not
                // show as progress for this one.
                Config.resetStatistics();
                Config.enableStatisticsCallback(statistics -> updateProgress(statistics));
                if (FFmpeg.execute(args) == 0) {
                    // Do something after converted successfully
                    encodingDone = true;
                    progressDialog.dismiss();
                    onEncodingFinished();
                } else {
                    // A failed run closes the dialog and leaves the user on this screen.
                    progressDialog.dismiss();
                }
            }

            // progress callback for FFmpeg statistics
            private void updateProgress(Statistics statistics) {
                // videoDurationSec is in seconds; FFmpeg reports time in milliseconds
                int durationMs = videoDurationSec * 1000;
                // Example: for a 23-second template and a reported time of 11500 ms, 11500 × 100 /
                // 23000 gives 50. Values above 100 are dropped so the bar never goes past full.
                int progress = statistics.getTime() * 100 / durationMs;

                if (progress <= 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(progress + "%");
                        }
                    });
                }
            }
        }).start();
    }
}
