/*
 * Plays a finished video whose path arrives in an intent extra, and lets the user share it to one
 * chosen app by package name, share it through the system chooser, or leave for the home screen.
 * onCreate reads the path, sizes the player card, builds the player in initializePlayer, and then
 * either shows the rating dialog or starts playback. startPlayback, pausePlayback and
 * showPausedState keep the player, the play and pause icons, and the playing flag in step. Sharing
 * through the chooser first runs saveVideoCopy, which copies the file, deletes the source, points
 * videoPath and the intent extra at the copy, and rebuilds the player.
 */
package com.tordevex.status.videomaker.Common.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import helper.ShareExtras;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.io.File;
import java.io.IOException;

import utils.AppUtils;

public class ShareVideoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * **** Components
     ****
     */
    RelativeLayout whatsappLayout;
    RelativeLayout facebookLayout;
    RelativeLayout instagramLayout;
    RelativeLayout moreLayout;
    Button fullPlayerButton;
    ImageView backButton;
    ImageView nextButton;
    ImageView pauseIcon;
    ImageView playIcon;

    /**
     * **** Player ****
     */
    PlayerView playerView;
    CardView playerParent;
    SimpleExoPlayer player;
    ExtractorsFactory extractorsFactory;
    MediaSource mediaSource;
    DefaultHttpDataSourceFactory dataSourceFactory;
    TrackSelector trackSelector;

    /**
     * Set only by saveVideoCopy, to the destination returned by AppUtils.getSavePath; it then also
     * becomes videoPath.
     */
    String savedPath;
    /**
     * Replaced by the intent extra in onCreate and onResume, and by savedPath after a copy; every
     * share and every player build reads it at call time.
     */
    String videoPath = "";

    private String tag = ShareVideoActivity.class.getSimpleName();
    /**
     * These three handlers are created on the main thread with the activity, so they post to the
     * main looper; onDestroy clears all pending callbacks on them.
     */
    Handler backgroundHandler = new Handler();
    Handler uiHandler = new Handler();
    /**
     * windowIndex and playbackPosition are the seek target used by addPlayerListener and by the
     * end-of-playback rewind; in this class they only ever hold 0, so seeks go to the start of the
     * first window.
     */
    int windowIndex = 0;
    /**
     * Tracks whether playback was last started or paused, so the full-player button does the
     * other; it starts as false, as the player starts paused.
     */
    boolean playing = false;
    /**
     * Set true at the start of saveVideoCopy, before the copy is attempted; shareToOthers reads it
     * to decide whether to copy, and onNextClicked reads it before navigating.
     */
    boolean videoSaved = false;
    long playbackPosition = 0;
    /**
     * Taken from the "creation" extra, defaulting to false; true makes back simply finish and
     * keeps the rating dialog from showing.
     */
    private boolean fromCreation;
    Handler mainHandler = new Handler();

    // Dialog rate
    private void showRateDialog() {
        final Dialog dialog = new Dialog(ShareVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save_rate);
        dialog.findViewById(R.id.bt_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                setRateShown(ShareVideoActivity.this, false);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.bt_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads "checkRateas" from the private "Rate_As" preferences (mode 0); the default of true
     * means the dialog shows until the user taps Rate.
     */
    public static Boolean shouldShowRateDialog(Activity activity) {
        return activity.getSharedPreferences("Rate_As", 0)
                .getBoolean("checkRateas", true);
    }

    private void loadBannerAd() {
        com.tordevex.status.videomaker.Common.Ads.AdLoader.getInstance(this).loadBanner(findViewById(R.id.banner_container), findViewById(R.id.txtNoSpace));
    }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background.
     */
    public static void setRateShown(Activity activity, Boolean showRate) {
        activity.getSharedPreferences("Rate_As", 0).edit()
                .putBoolean("checkRateas", showRate).apply();
    }

    void shareVideoToPackage(File sharedFile, String packageName, String msg) {
        String shareMsg = msg + "https://play.google.com/store/apps/details?id=com.tordevex.status.videomaker";
        try {
            if (Build.VERSION.SDK_INT < 24) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                shareIntent.setType("video/*");
                shareIntent.setPackage(packageName);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile));
                startActivity(shareIntent);
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri videoUri = FileProvider.getUriForFile(this, "com.tordevex.status.videomaker.Provider",
                        sharedFile);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                shareIntent.setType("video/*");
                shareIntent.setPackage(packageName);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(shareIntent);
            }
        } catch (ActivityNotFoundException e) {
            if (packageName.contains("whatsapp")) {
                Toast.makeText(getApplicationContext(), "Whatsapp Not installed..", Toast.LENGTH_SHORT).show();
            } else if (packageName.contains("facebook")) {
                Toast.makeText(getApplicationContext(), "Facebook Not installed..", Toast.LENGTH_SHORT).show();
            } else if (packageName.contains("instagram")) {
                Toast.makeText(getApplicationContext(), "Instagram Not installed..", Toast.LENGTH_SHORT).show();
            }

            e.printStackTrace();
        }
    }

    /**
     * Stops playback first so audio does not carry on; it returns to the caller when opened from
     * creation, otherwise it goes to the home screen.
     */
    void handleBack() {
        player.setPlayWhenReady(false);
        if (fromCreation) {
            finish();
        } else {
            navigateToHome();
        }
    }

    void shareToFacebook() {
        File file = new File(videoPath);
        shareVideoToPackage(file, "com.facebook.katana", "I Created This Amazing Video From MV Master :");
    }

    /**
     * Both paths end at the home screen; the unsaved path pauses the player first, and
     * pausePlayback checks for a null player.
     */
    void onNextClicked() {
        if (videoSaved) {
            navigateToHome();
            return;
        }

        pausePlayback();
        navigateToHome();
    }

    void shareToInstagram() {
        File file = new File(videoPath);
        shareVideoToPackage(file, "com.instagram.android", "I Created This Amazing Video From MV Master :");
    }

    /**
     * Copies the video to the save location first if that has not happened, then offers it through
     * the system chooser with no package restriction.
     */
    void shareToOthers() {
        if (!videoSaved) {
            saveVideoCopy();
        }

        // Built after saveVideoCopy so it picks up the repointed videoPath, not the deleted
        // original.
        File file = new File(videoPath);

        try {
            if (Build.VERSION.SDK_INT < 24) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"I Created This Amazing Video With MV Master : https://play.google.com/store/apps/details?id=com.tordevex.status.videomaker" );
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(shareIntent, "Share Video using"));
            } else {
                Uri videoUri = FileProvider.getUriForFile(this, "com.tordevex.status.videomaker.Provider",
                        file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT,"I Created This Amazing Video With MV Master : https://play.google.com/store/apps/details?id=com.tordevex.status.videomaker" );
                shareIntent.setType("video/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(Intent.createChooser(shareIntent, "Share Video using"));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * **** Listener ****
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; the back case goes through onBackPressed, so it
        // shares handleBack with the system back key.
        switch (view.getId()) {
            case R.id.bt_full_player:
                togglePlayback();
                break;
            case R.id.cv_next:
                AppUtils.animateClick(view);
                onNextClicked();
                break;
            case R.id.ib_icon_back:
                AppUtils.animateClick(backButton);
                onBackPressed();
                break;
            case R.id.iv_facebook:
                AppUtils.animateClick(view);
                shareToFacebook();
                break;
            case R.id.iv_instagram:
                AppUtils.animateClick(view);
                shareToInstagram();
                break;
            case R.id.iv_more:
                AppUtils.animateClick(view);
                shareToOthers();
                break;
            case R.id.iv_whatsapp:
                AppUtils.animateClick(view);
                shareToWhatsapp();
                break;
        }
    }

    /**
     * **** LIFECYCLE ****
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up after setContentView, and videoPath is read before adjustPlayerSize
        // and initializePlayer, because initializePlayer parses videoPath.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_video);
        loadBannerAd();
        MyApplication.resetSelection();
        // A thread policy that permits everything, so disk and network work on the main thread,
        // such as the file copy in saveVideoCopy, is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        pauseIcon = findViewById(R.id.iv_pause);
        playIcon = findViewById(R.id.iv_play);
        playerParent = findViewById(R.id.cv_player_parent);
        playerView = findViewById(R.id.pv_video_player);

        fromCreation = getIntent().getBooleanExtra("creation", false);

        backButton = findViewById(R.id.ib_icon_back);
        whatsappLayout = findViewById(R.id.iv_whatsapp);
        facebookLayout = findViewById(R.id.iv_facebook);
        instagramLayout = findViewById(R.id.iv_instagram);
        moreLayout = findViewById(R.id.iv_more);
        fullPlayerButton = findViewById(R.id.bt_full_player);
        nextButton = findViewById(R.id.cv_next);

        // Keeps the display awake while this window is visible, so it does not sleep during
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPath = getIntent().getStringExtra(ShareExtras.VIDEO_PATH);
        Log.e(tag, "videoUrl ==> " + videoPath);
        // Registers the file with the media store so galleries can list it; the callback only logs
        // the path and URI.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.e("ExternalStorage", "Scanned " + path + ":");
                        Log.e("ExternalStorage", "-> uri=" + uri);
                    }
                });
        adjustPlayerSize();
        initializePlayer();

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        fullPlayerButton.setOnClickListener(this);
        // While the rating dialog is up, playback is not started; the user starts it with the
        // full-player button.
        if (shouldShowRateDialog(this) && !fromCreation) {
            showRateDialog();
        } else {
            if (player != null) {
                startPlayback();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending callbacks are dropped and the player is released and nulled, so null-checking
        // code such as pausePlayback does nothing afterwards.
        backgroundHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing here stops playback whenever the activity leaves the foreground, including while
        // a share target is open.
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the extra again; because saveVideoCopy writes the saved path back into the intent,
        // this still yields the copy after a save.
        videoPath = getIntent().getStringExtra(ShareExtras.VIDEO_PATH);
        Log.e("onResume: ", videoPath + "");
    }

    /**
     * **** OTHERS ****
     */
    void togglePlayback() {
        if (playing) {
            playing = false;
            pausePlayback();
        } else {
            playing = true;
            startPlayback();
        }
    }

    void shareToWhatsapp() {
        File file = new File(videoPath);
        shareVideoToPackage(file, "com.whatsapp", "I Created This Amazing Video From MV Master :");
    }

    /**
     * finishAffinity finishes this activity and those below it in the task with the same affinity,
     * so back from HomeActivity does not return here.
     */
    void navigateToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
        finishAffinity();
    }

    /**
     * Shows the play icon and hides it again after 1000 ms as brief feedback; it does nothing when
     * the player is null, as after onDestroy.
     */
    void pausePlayback() {
        if (player != null) {
            pauseIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
            playing = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playIcon.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Unlike pausePlayback it does not check the player for null, so callers must only call it
     * while a player exists.
     */
    void startPlayback() {
        playIcon.setVisibility(View.GONE);
        pauseIcon.setVisibility(View.VISIBLE);
        player.setPlayWhenReady(true);
        playing = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseIcon.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Like pausePlayback but without the delayed hide, so the play icon stays on screen; the
     * end-of-playback listener uses it.
     */
    void showPausedState() {
        if (player != null) {
            pauseIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
            playing = false;
        }
    }

    /**
     * Steps run in order: copy to the save path, refresh the gallery, delete the source, repoint
     * videoPath and the intent extra, scan the new file, and rebuild the player on it. An
     * IOException from the copy skips every later step and leaves videoPath unchanged.
     */
    void saveVideoCopy() {
        try {
            videoSaved = true;

            savedPath = AppUtils.getSavePath(this);

            AppUtils.copyFile(videoPath, savedPath);
            AppUtils.refreshGallery(this, new File(savedPath));
            boolean isDeleted = new File(videoPath).delete();
            Log.d("Deleted", isDeleted + "");
            // All later shares and the rebuilt player use the saved location, also after
            // onResume reads the path extra again.
            videoPath = savedPath;
            getIntent().putExtra(ShareExtras.VIDEO_PATH, savedPath);
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(
                                String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path);
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            // The old player is stopped and dropped and a new one is prepared on the saved file;
            // the position is not carried over, so it reopens paused at the start.
            player.stop();
            player = null;
            initializePlayer();
        } catch (IOException e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * **** Handle player ****
     */
    void initializePlayer() {
        // Create a default TrackSelector
        try {
            // A stub meter that reports a 0 bitrate estimate and ignores listeners, used only to
            // satisfy the adaptive selection factory.
            BandwidthMeter bandwidthMeter = new BandwidthMeter() {
                @Override
                public TransferListener getTransferListener() {
                    return null;
                }

                @Override
                public long getBitrateEstimate() {
                    return 0;
                }

                @Override
                public void removeEventListener(BandwidthMeter.EventListener eventListener) {

                }

                @Override
                public void addEventListener(Handler eventHandler, BandwidthMeter.EventListener eventListener) {

                }
            };
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        } catch (Exception e) {
            Log.e(tag, "exp_player" + e.toString());
        }
        dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        extractorsFactory = new DefaultExtractorsFactory();
        Uri uri = Uri.parse(videoPath);
        File file = new File(uri.toString());
        boolean isExist = file.exists();
        // An existing local file gets its own data source; anything else, such as a remote URL,
        // goes through the HTTP data source factory.
        if (isExist) {
            mediaSource = new ExtractorMediaSource(uri, new DefaultDataSourceFactory(this, "ua"),
                    new DefaultExtractorsFactory(), null, null);
        } else {
            mediaSource = new ExtractorMediaSource(Uri.parse(videoPath), dataSourceFactory,
                    extractorsFactory, null, null);
        }
        playerView.setPlayer(player);
        // Prepares with the position reset and state kept, then holds playback paused;
        // addPlayerListener then seeks to the start and prepares again with the same source.
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(false);
        addPlayerListener();
    }

    /**
     * Only onPlayerStateChanged acts: when playback ends it seeks back to the start of the first
     * window and shows the paused state, so the next tap replays from the beginning; every other
     * callback only logs.
     */
    public void addPlayerListener() {

        player.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("PlayerABC", "onLoadingChanged");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("PlayerABC", "onPositionDiscontinuity");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.e("PlayerABC", "onPlayerStateChanged");
                try {
                    if (player != null && playbackState == Player.STATE_ENDED) {
                        if (player == null) {
                            return;
                        }
                        playbackPosition = 0;
                        player.seekTo(windowIndex, playbackPosition);
                        player.setPlayWhenReady(false);
                        showPausedState();
                    }
                } catch (Error error) {
                    Log.e(tag, "ERROR ==> " + error.getMessage());
                }
            }

            @Override
            public void onSeekProcessed() {
                Log.d("PlayerABC", "onSeekProcessed");

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
                Log.d("PlayerABC", "onTracksChanged");

            }


            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("PlayerABC", "onPlayerError");

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.d("PlayerABC", "onPlaybackParametersChanged");

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.d("PlayerABC", "onTimelineChanged");

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.d("PlayerABC", "onShuffleModeEnabledChanged");

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d("PlayerABC", "onRepeatModeChanged");
            }
        });
        player.seekTo(windowIndex, playbackPosition);
        player.prepare(mediaSource, true, false);

    }

    /**
     * **** OTHERS ****
     */
    void adjustPlayerSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int playerHeight = metrics.heightPixels - AppUtils.dpToPx(this, 254.0f);
        int playerWidth = playerHeight * 9 / 16;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerParent.getLayoutParams();
        params.width = playerWidth;
        params.height = playerHeight;
        playerParent.setLayoutParams(params);
    }


}
