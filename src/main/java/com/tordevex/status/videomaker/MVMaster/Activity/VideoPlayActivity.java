/*
 * Previews a template video in an ExoPlayer view and lets the user either create a new video from
 * the template or share a rendered copy. onCreate runs loadBanner and initViews. initViews calls
 * fetchEffect, which starts FindOutputTask, and that task's onPostExecute builds the player
 * through initPlayer and addPlayerListeners. The buttons set the sharePending and
 * shareWithWhatsapp flags before calling checkPermissionsAndDownload and downloadOrShare.
 * DownloadTask reads the same flags when it finishes, and it shares keepDownloading with the
 * dialog's cancel button. The fileName field starts empty and is filled only by FindOutputTask, so
 * every path built from it depends on that task having run.
 */
package com.tordevex.status.videomaker.MVMaster.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.OkHttpDownloader;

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
import com.tordevex.status.videomaker.MVMaster.Service.CountResponse;
import com.tordevex.status.videomaker.MVMaster.Service.RetrofitClient;
import com.tordevex.status.videomaker.MVMaster.Service.VideoApiService;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import okhttp3.OkHttpClient;

import helper.ApiHelper;
import helper.ShareExtras;
import helper.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import model.CategoryResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppUtils;

/**
 * The selected template arrives through the parent's static item field rather than through the
 * intent, and startCreateVideo, which both creation paths end in, is inherited from the parent.
 */
public class VideoPlayActivity extends VideoRouterActivity {

    private String logTag = VideoPlayActivity.class.getSimpleName();

    /**
     * Stays null until ExoPlayerFactory succeeds in initPlayer, which is why most playback helpers
     * check it first.
     */
    SimpleExoPlayer player;

    int selectedIndex;
    /**
     * Copied from VideoRouterActivity.item in initViews; a null value disables the download dialog
     * setup and the reveal of the create and back buttons.
     */
    CategoryResponse.Category effect;

    PlayerView playerView;
    RoundedHorizontalProgressBar progressBar;
    /**
     * The create button is a TextView, and the player listener makes it visible the first time
     * playback becomes ready.
     */
    TextView downloadProgressText,createButton;

    Dialog downloadDialog;
    DownloadManager downloadManager;
    DefaultHttpDataSourceFactory dataSourceFactory;
    TrackSelector trackSelector;
    ExtractorsFactory extractorsFactory;

    ProgressBar loadingBar;
    ImageView playButton, pauseButton, whatsappButton,backButton;
    Button fullPlayerButton;

    /**
     * Neither handler is posted to in this class, but onDestroy clears both so that no queued
     * message outlives the activity.
     */
    Handler handler2 = new Handler();
    /**
     * Together with playbackPosition, this gives the window and offset that the player seeks to,
     * so a finished video restarts at the beginning of the first window.
     */
    int windowIndex = 0;
    Handler dismissHandler = new Handler();
    /**
     * Static, so the last output path survives across instances of this activity; downloadOrShare
     * sets it to outputDir + fileName + ".mp4", for example "abc" gives ".../abc.mp4".
     */
    private static String downloadedFilePath;
    /**
     * Filled from the download URL by FindOutputTask; downloadOrShare and DownloadTask build their
     * paths from whatever value it holds when a button is clicked.
     */
    String fileName = "";

    private ApiHelper appConfig;

    MediaSource mediaSource;

    /**
     * Starts true because initPlayer sets playWhenReady to true, and togglePlayPause flips it on
     * each tap.
     */
    boolean playing = true;
    /**
     * Keeps the button reveal in onPlayerStateChanged to the first ready state, so later
     * rebuffering does not repeat it.
     */
    boolean readyShown = false;
    long playbackPosition = 0;
    /**
     * The cancel button clears this flag, the copy loop in doInBackground checks it on each chunk,
     * and the failure branches of onPostExecute set it back to true.
     */
    private boolean keepDownloading = true;
    /**
     * True sends a click down the share path, which downloads the video URL into the output dir;
     * false sends it down the create path, which downloads the download URL into storage.
     */
    private boolean sharePending = false;
    /**
     * Read only on the share path: true targets one app package, false opens the system chooser.
     */
    private boolean shareWithWhatsapp = false;
    /**
     * Starts as the intent extra, is replaced with the category's video URL in fetchEffect, and is
     * replaced again with a local output.mp4 if FindOutputTask finds one.
     */
    String previewVideoPath = "";

    @SuppressLint("Range")
    private boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Creation continues inside the ad manager's callback, so startCreateVideo runs only when that
     * callback fires after the interstitial step.
     */
    private void showAdThenApply(final CategoryResponse.Category category) {
        AdManager.getInstance(this).showInterstitialAdonRouter(() -> loadEffect(category),
                AdManager.INNERVALUE);

    }

    /**
     * The order matters: effect and previewVideoPath must be set before fetchEffect reads them,
     * and playerView must be found before FindOutputTask reaches initPlayer.
     */
    private void initViews() {
        whatsappButton = findViewById(R.id.ib_icon_whatsapp);

        loadingBar = findViewById(R.id.pb_loader);
        pauseButton = findViewById(R.id.iv_pause);
        playButton = findViewById(R.id.iv_play);
        playerView = findViewById(R.id.pv_video_player);
        createButton = findViewById(R.id.create_button);
       backButton = findViewById(R.id.ib_icon_back);
        fullPlayerButton = findViewById(R.id.bt_full_player);

        // Keeps the display on while the preview plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        effect = VideoRouterActivity.item;
        previewVideoPath = this.getIntent().getStringExtra(ShareExtras.VIDEO_PATH);

        // Runs asynchronously, so the player is built later, after the file lookup finishes, and
        // not during this call.
        fetchEffect(effect);

        // Runs after effect is assigned, because the dialog is only built when a template is
        // present.
        setupDownloadDialog();

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before the shared entry point so that downloadOrShare and
                // onPostExecute pick the targeted share.
                shareWithWhatsapp = true;
                sharePending = true;
                checkPermissionsAndDownload();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing sharePending makes downloadOrShare take the create path;
                // shareWithWhatsapp is left alone because only the share path reads it.
                sharePending = false;
                checkPermissionsAndDownload();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button takes the share path to the chooser, so a WhatsApp share made
                // before does not carry over to it.
                shareWithWhatsapp = false;
                sharePending = true;
                checkPermissionsAndDownload();
            }
        });

        fullPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
    }

    private void loadEffect(CategoryResponse.Category category) {
        startCreateVideo(category);
    }



    private void loadBanner() {
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        TextView noSpaceText = findViewById(R.id.txtNoSpace);

        AdManager.getInstance(this).showBanner(bannerContainer, noSpaceText);
    }

    /**
     * Chooses among three outcomes for the current click. Example with fileName "abc": on a create
     * click, if cacheDir + "abc" exists it calls startCreateVideo directly; on a share click, if
     * outputDir + "abc.mp4" exists it shares that file at once. In every other case it shows the
     * dialog and starts a DownloadTask.
     */
    public void downloadOrShare() {
        // The server settings are filled in lazily, and only when both are missing, before the
        // Retrofit client is first used here.
        if (MyApplication.baseUrl == null && MyApplication.apiToken == null) {
            appConfig = new ApiHelper(this);
            MyApplication.baseUrl = appConfig.getBaseUrl();
            MyApplication.apiToken = appConfig.getSecretKey();

        }

        VideoApiService service = RetrofitClient.getRetrofit().create(VideoApiService.class);
        // Reports a view count for the template with fire-and-forget logging; effect must be
        // non-null at this point.
        Call<CountResponse> call = service.getVideoCount(String.valueOf(effect.getId()), "com.tordevex.status.videomaker");
        call.enqueue(new Callback<CountResponse>() {
            @Override
            public void onResponse(Call<CountResponse> call, Response<CountResponse> response) {
                Log.e("spideronResponse: ", "" + (response.body() != null ? response.body().getCount() : response.code()));
            }
            @Override
            public void onFailure(Call<CountResponse> call, Throwable t) {
                Log.e("spideronerror: ", "" + t.getMessage());
            }
        });


        // Playback is stopped so the preview does not keep running behind the dialog or the share
        // screen.
        if (player != null) {
            player.setPlayWhenReady(false);
        }

        String cacheDir = AppUtils.getBaseDir(this);
        String outputDir = AppUtils.getOutputDir(this);
        final String iFilename = fileName;

        downloadedFilePath = outputDir + iFilename + ".mp4";
        Log.e(logTag, "downloadOrShare ==> Filepath :: " + downloadedFilePath);

        File file = new File(cacheDir + fileName);
        File file1 = new File(downloadedFilePath);

        // The create path tests the unpacked template under the base dir, while the share path
        // tests the .mp4 in the output dir.
        if (file.exists() && !sharePending) {

            startCreateVideo(effect);

        } else if (file1.exists() && sharePending) {
            try {
                if (shareWithWhatsapp) {
                    shareFileToPackage(new File(downloadedFilePath), "com.whatsapp");
                } else {
                    shareFile(downloadedFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The dialog is shown before the task starts, and every outcome of onPostExecute
            // dismisses it.
            downloadDialog.show();

            // The create download goes to the storage dir with no extension; on success
            // DownloadTask moves it under the base dir.
            final String filename = StorageUtil.getStorageDir(this) + iFilename;

            // The share path also reports a download count, then writes the video URL straight to
            // downloadedFilePath, so the next share click finds the file and skips the download.
            if (sharePending) {
                Call<CountResponse> call1 = service.getVideoDownloadCount(String.valueOf(effect.getId()), "com.tordevex.status.videomaker");

                call1.enqueue(new Callback<CountResponse>() {
                    @Override
                    public void onResponse(Call<CountResponse> call, Response<CountResponse> response) {
                        Log.e("spideronResponse: ", "" + (response.body() != null ? response.body().getCount() : response.code()));
                    }
                    @Override
                    public void onFailure(Call<CountResponse> call, Throwable t) {
                        Log.e("spideronerror: ", "" + t.getMessage());
                    }
                });


                new DownloadTask(effect.getVideoUrl(), downloadedFilePath,
                        downloadProgressText, effect.getFileSize(), progressBar, downloadDialog).execute();
            } else {
                new DownloadTask(effect.getDownloadUrl(), filename, downloadProgressText,
                        effect.getFileSize(), progressBar, downloadDialog).execute();
            }
        }
    }

    /**
     * Pauses, releases the download manager and player, then finishes; the download manager is
     * released only when a player exists.
     */
    void releasePlayerAndFinish() {
        pausePlayback();
        if (player != null) {
            player.setPlayWhenReady(false);

            if (downloadManager != null) {
                downloadManager.release();
            }

            if (player != null) {
                player.stop();
                player.release();
            }
        }
        finish();
    }

    /**
     * The playing field mirrors the icon state, so each tap alternates between pausePlayback and
     * resumePlayback.
     */
    void togglePlayPause() {
        if (playing == true) {
            playing = false;
            pausePlayback();
        } else {
            playing = true;
            resumePlayback();
        }
    }

    /**
     * Checks storage permission first, then network. Without network it shows a retry dialog that
     * calls this method again, so both checks run anew on each retry.
     */
    void checkPermissionsAndDownload() {
        if (hasStoragePermission()) {
            if (AppUtils.isNetworkAvailable(this)) {
                downloadOrShare();
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_nointernet);
                LinearLayout retryLayout = dialog.findViewById(R.id.dialog_ll);
                retryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        checkPermissionsAndDownload();
                    }
                });
                dialog.show();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_permission_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the play icon and pauses, then hides the icon 1000 ms later, so it only flashes as
     * feedback.
     */
    void pausePlayback() {
        if (player != null) {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Mirror of pausePlayback: the pause icon is visible for 1000 ms after playback resumes.
     */
    void resumePlayback() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        player.setPlayWhenReady(true);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseButton.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Unlike pausePlayback, no delayed hide is posted, so the play icon stays visible; the
     * listener uses this when the video ends.
     */
    void showPlayButton() {
        if (player != null) {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Builds an OkHttp-backed DownloadManager with three threads and a dialog that back and
     * outside touches cannot close. If effect is null, downloadDialog stays null.
     */
    public void setupDownloadDialog() {
        if (effect != null) {
            DownloadManager.Builder builder = new DownloadManager.Builder();
            builder.context(this);
            builder.downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()));
            builder.threadPoolSize(3);
            downloadManager = builder.build();

            downloadDialog = new Dialog(this);
            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.setContentView(R.layout.download_dialog);
            downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);
            // Any dismissal, including the ones after a successful download, calls cancel on the
            // download manager.
            downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface arg0) {
                    downloadManager.cancel(selectedIndex);
                }
            });

            TextView effectNameText = downloadDialog.findViewById(R.id.tv_effect_name);
            effectNameText.setText(effect.getName());

            progressBar = downloadDialog.findViewById(R.id.rh_progress_bar);
            downloadProgressText = downloadDialog.findViewById(R.id.download_progress);
            LinearLayout bannerContainer = downloadDialog.findViewById(R.id.banner_container);
            TextView noSpaceText = downloadDialog.findViewById(R.id.txtNoSpace);
            // The download dialog has its own native ad slot, separate from the page banner.
            AdManager.getInstance(this).showNativeAd(bannerContainer,noSpaceText);

            downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loop in doInBackground stops at its next chunk, and cancel() also fires
                    // the dismiss listener.
                    keepDownloading = false;
                    downloadDialog.cancel();
                }
            });
        }
    }

    /**
     * Builds the track selector and player, then picks a data source from previewVideoPath. A
     * failure while creating the player is only logged.
     */
    void initPlayer() {
        try {
            // The anonymous BandwidthMeter passed here has empty callbacks and returns only null and 0.
            trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new BandwidthMeter() {
                @Override
                public void addEventListener(Handler handler, BandwidthMeter.EventListener listener) {
                }
                @Override
                public void removeEventListener(BandwidthMeter.EventListener listener) {
                }
                @Override
                public TransferListener getTransferListener() {
                    return null;
                }

                @Override
                public long getBitrateEstimate() {
                    return 0;
                }
            }));
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        } catch (Exception e) {
            Log.e("videoActivity", "exp_player" + e.toString() + "");
        }

        dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        extractorsFactory = new DefaultExtractorsFactory();
        Uri videoUri = Uri.parse(previewVideoPath);
        // The File is built from the Uri string, so a remote URL never exists on disk and falls
        // through to the HTTP source.
        File videoFile = new File(videoUri.toString());
        if (videoFile.exists()) {
            // For a local output.mp4, the default factory reads the file path that the HTTP
            // factory alone would not handle.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "ua");
            mediaSource = new ExtractorMediaSource(videoUri, dataSourceFactory, new DefaultExtractorsFactory(), null, null);
        } else {
            mediaSource = new ExtractorMediaSource(videoUri, dataSourceFactory, extractorsFactory, null, null);
        }

        playerView.setPlayer(player);
        // Preparing with resetPosition true and resetState false starts from the default position
        // while keeping the player state.
        player.prepare(mediaSource, true, false);

        player.setVideoScalingMode(2);
        player.setPlayWhenReady(true);

        // addPlayerListeners also seeks and prepares again, so the listener is attached before
        // that second prepare.
        addPlayerListeners();
    }

    /**
     * Only onPlayerStateChanged acts: it shows the loading bar while buffering, reveals the
     * buttons on the first ready state, and rewinds at the end. The other callbacks only log.
     */
    public void addPlayerListeners() {
        player.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("PlayerABC", "onLoadingChanged");
            }

            @Override
            public void onSeekProcessed() {
                Log.d("PlayerABC", "onSeekProcessed");
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.d("PlayerABC", "onTimelineChanged");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("PlayerABC", "onPositionDiscontinuity");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.d("PlayerABC", "onShuffleModeEnabledChanged");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.d("PlayerABC", "onPlaybackParametersChanged");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("PlayerABC", "onPlayerError");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.d("PlayerABC", "onTracksChanged");
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d("PlayerABC", "onRepeatModeChanged");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // 2: buffering
                if (playbackState == Player.STATE_BUFFERING)
                    loadingBar.setVisibility(View.VISIBLE);
                else
                    loadingBar.setVisibility(View.INVISIBLE);

                Log.d("PlayerABC", "onPlayerStateChanged");
                try {
                    if (player != null) {
                        // 3: ready, 4: ended
                        if (playbackState == Player.STATE_READY) {
                            // If effect is null, readyShown stays false, so this check runs again
                            // on each ready state without revealing anything.
                            if (readyShown == false) {
                                if (effect != null) {
                                    readyShown = true;
                                    createButton.setVisibility(View.VISIBLE);
                                    backButton.setVisibility(View.VISIBLE);

                                }
                            }
                        } else if (playbackState == Player.STATE_ENDED) {
                            if (player == null) {
                                return;
                            }
                            // At the end of playback the position is reset to 0 and playback
                            // paused, so the next play starts from the beginning.
                            playbackPosition = 0;
                            player.seekTo(windowIndex, playbackPosition);
                            player.setPlayWhenReady(false);
                            VideoPlayActivity.this.showPlayButton();
                        }
                    }
                } catch (Error err) {
                    Log.e("ERROR", err.getMessage() + "");
                }

            }

        });
        // Seeks to the stored window and offset (0 and 0 unless changed) before preparing the same
        // source again.
        player.seekTo(windowIndex, playbackPosition);
        player.prepare(mediaSource, true, false);
    }

    @Override
    public void onBackPressed() {
        releasePlayerAndFinish();
    }

    /**
     * Copies a URL into outputPath on a background thread, reports percentages against the
     * template's expected size, and lets onPostExecute decide between share, create and cleanup
     * using the activity's flags.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadTask extends AsyncTask<String, String, String> {
        String outputPath;
        String sourceUrl;
        TextView progressText;
        /**
         * The expected byte count from effect.getFileSize(); progress is measured against this
         * value, not against the server's content length.
         */
        int totalLength = 0;
        RoundedHorizontalProgressBar progressBar;
        Dialog dialog;

        DownloadTask(String url, String path, TextView pText, int length, RoundedHorizontalProgressBar pb, Dialog downloadDialog) {
            outputPath = path;
            sourceUrl = url;
            progressText = pText;
            totalLength = length;
            progressBar = pb;
            dialog = downloadDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                int count;
                URL url = new URL(sourceUrl);
                URLConnection connection = url.openConnection();
                connection.connect();

                int lengthOfFile = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                OutputStream output = new FileOutputStream(outputPath);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // The flag is checked before the write, so a cancelled chunk is not written
                    // and the file stays partial for onPostExecute to delete.
                    if (!keepDownloading) break;
                    total += count;
                    publishProgress("" + (int) ((total * 100) / totalLength));

                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage() + "");
                // A broken download leaves no file, so onPostExecute neither shares nor keeps it.
                new File(outputPath).delete();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                if (Integer.parseInt(progress[0]) <= 100) {
                    progressBar.setProgress(Integer.parseInt(progress[0]));
                    progressText.setText(Integer.parseInt(progress[0]) + "%");
                } else {
                    progressBar.setProgress(100);
                    progressText.setText("100%");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            File newfile = new File(outputPath);

            if (sharePending) {
                // sharePending is cleared first, so the next click is treated as a create unless a
                // button sets it again.
                sharePending = false;
                if (newfile.exists() && keepDownloading) {
                    dialog.dismiss();
                    // Stores the real path in the static field, so a later share click finds the
                    // file through downloadOrShare's exists check.
                    downloadedFilePath = outputPath;
                    Log.e(logTag, "DownloadTask ==> Filepath :: " + downloadedFilePath);
                    try {
                        if (shareWithWhatsapp) {
                            shareFileToPackage(new File(downloadedFilePath), "com.whatsapp");
                        } else {
                            shareFile(downloadedFilePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The flag is reset so the next DownloadTask is not stopped at its first
                    // chunk, also when no file was written at all.
                    keepDownloading = true;
                    progressBar.setProgress(0);
                    progressText.setText("0 %");
                    File file = new File(outputPath);
                    file.delete();
                    dialog.dismiss();
                }
            } else {

                if (newfile.exists() && keepDownloading && newfile.length() == effect.getFileSize()) {

                    try {
                        // The destination is the base dir plus fileName, the same path
                        // downloadOrShare checks on a create click, so the next create skips the
                        // download.
                        String destination = AppUtils.getBaseDir(VideoPlayActivity.this)  + fileName + File.separator;
                        StorageUtils.moveFile(outputPath, destination);
                        // The result of the delete is turned into text only so it can be logged.
                        String deleteString = " " + new File(outputPath).delete();
                        Log.d("DELETED ", "" + deleteString);
                        // Creation goes through the ad step, whose callback calls loadEffect and
                        // then startCreateVideo.
                        showAdThenApply(effect);
                        dialog.dismiss();
                    } catch (Error e) {
                        Log.e("IOEXCEPTION: ", e.toString() + "");
                    }


                } else {
                    // Resets the state so that a retry starts with an empty bar and downloading
                    // allowed, then removes the partial file.
                    keepDownloading = true;
                    progressBar.setProgress(0);
                    progressText.setText("0 %");
                    File file = new File(outputPath);
                    file.delete();
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        loadBanner();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler2.removeCallbacksAndMessages(null);
        dismissHandler.removeCallbacksAndMessages(null);
        if (player != null) player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void onStop() {
        Glide.get(this).clearMemory();
        super.onStop();
    }

    /**
     * With a network connection it reports a watch count, points previewVideoPath at the
     * category's video URL, and runs FindOutputTask. Without one it shows a retry dialog that
     * cannot be dismissed, so the player is not built until a retry finds a connection.
     */
    void fetchEffect(CategoryResponse.Category category) {
        if (AppUtils.isNetworkAvailable(this)) {
            if (MyApplication.baseUrl == null && MyApplication.apiToken == null) {
                appConfig = new ApiHelper(this);
                MyApplication.baseUrl = appConfig.getBaseUrl();
                MyApplication.apiToken = appConfig.getSecretKey();

            }
            if (category != null) {
                VideoApiService service = RetrofitClient.getRetrofit().create(VideoApiService.class);
                Call<CountResponse> call = service.getVideoWatchCount(String.valueOf(category.getId()), "com.tordevex.status.videomaker");
                call.enqueue(new Callback<CountResponse>() {
                    @Override
                    public void onResponse(Call<CountResponse> call, Response<CountResponse> response) {
                        Log.e("spideronResponse: ", "" + (response.body() != null ? response.body().getCount() : response.code()));
                    }
                    @Override
                    public void onFailure(Call<CountResponse> call, Throwable t) {
                        Log.e("spideronerror: ", "" + t.getMessage());
                    }
                });

            }

            Log.e("spiderads", "don't show");
            // Overrides the intent's preview path whenever a category is present; FindOutputTask
            // may still replace it with a local file.
            if (category != null) previewVideoPath = category.getVideoUrl();
            new FindOutputTask().execute();
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nointernet);
            dialog.setCancelable(false);
            LinearLayout retryLayout = dialog.findViewById(R.id.dialog_ll);
            retryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Retrying calls this method again with the same category, so the network
                    // check runs again.
                    fetchEffect(category);
                }
            });
            dialog.show();
        }
    }


    /**
     * Looks for a finished render on disk and then builds the player on the main thread. This
     * ensures previewVideoPath is settled before initPlayer reads it.
     */
    private class FindOutputTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (effect != null) {
                // This is the only place in the shown code that sets fileName; the download and
                // create paths rely on it.
                fileName = AppUtils.getFileNameFromUrl(effect.getDownloadUrl());
                String path = AppUtils.getBaseDir(VideoPlayActivity.this) + fileName;
                File straightFile = new File(path);
                // The template directory is scanned for an entry named output.mp4, and the first
                // match becomes the preview instead of the remote URL.
                if (straightFile.exists()) {
                    File[] files = straightFile.listFiles();
                    for (File file : files) {
                        if (file.getName().equals("output.mp4")) {
                            previewVideoPath = file.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            initPlayer();
        }
    }



    /**
     * Builds a content URI with the package name + ".Provider" authority and opens the system
     * chooser with a fixed subject and the share text from ShareExtras.
     */
    public void shareFile(String file) {
        Uri path = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".Provider", new File(file));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "share an Video");
        String shareText = ShareExtras.SHARE_TEXT_PREFIX + " " + ShareExtras.SHARE_TEXT_SUFFIX;
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, "Share File Using!"));
    }

    /**
     * setPackage restricts the intent to one app, read access to the content URI is granted, and a
     * missing target app is caught as ActivityNotFoundException and shown as a toast.
     */
    void shareFileToPackage(File mediaFile, String packageName) {
        try {
            Uri path = FileProvider.getUriForFile(this, "com.tordevex.status.videomaker.Provider", mediaFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.setPackage(packageName);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            String appName = "Downlaod App :https://play.google.com/store/apps/details?id=" + this.getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, appName);
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "This App is not installed ", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
