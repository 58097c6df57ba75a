/*
 * Routes the user from a chosen template category to the next screen, usually by way of an
 * interstitial ad. Each entry point first stores the category in the static item field and, where
 * one is given, the video path in videoPath. It then opens the gallery, the share screen or the
 * player. In the ad paths, the callback passed to the ad manager is what launches the next screen.
 * The static launchCount is shared by all instances and decides which player launches get an ad.
 */
package com.tordevex.status.videomaker.MVMaster.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import model.CategoryResponse;
import helper.ShareExtras;

import com.tordevex.status.videomaker.Common.Activity.ShareVideoActivity;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MVMaster.Gallery.GalleryActivity;
import utils.AppUtils;

public class VideoRouterActivity extends AppCompatActivity {
    public enum PendingAction {
        CREATE_VIDEO, VIDEO_PLAYER, SAVED_VIDEO, MUSIC_LIST, NONE
    }

    /**
     * Static, so every assignment overwrites the one category shared by all instances. The player,
     * crop and making screens read it.
     */
    public static CategoryResponse.Category item;
    /**
     * Path passed to the player or the share screen. openSavedVideo and openVideoPlayer set it
     * before launching, and it is null until one of them runs.
     */
    String videoPath;
    Handler handler = new Handler();
    /**
     * Static, so the count carries across instances. Starting from 1, calls that see 1 or 2
     * increment it and play directly; the call that sees 3 shows the ad and leaves the reset to
     * the callback.
     */
    public static int launchCount = 1;

    public VideoRouterActivity() {
    }

    public void startCreateVideo(CategoryResponse.Category category) {
        this.item = category;
        showAdThenGallery();
    }

    public void openSavedVideo(CategoryResponse.Category category, String videoPath) {
        this.videoPath = videoPath;
        this.item = category;
        showAdThenShare();
    }

    public void openVideoPlayer(CategoryResponse.Category category, String videoPath) {
        this.item = category;
        this.videoPath = videoPath;

        Log.e("====================>: ", "111111111111111111");

        // Every third launch shows an interstitial before playing
        if (launchCount == 3) {
            AdManager.getInstance(this).showInterstitialAd(() -> {
                resetCountAndPlay();
            }, AdManager.innerCounter);
        } else {
            launchCount++;
            startVideoPlayer();
        }
    }

    /**
     * A tap on a template in the grids: opens its player the same way as openVideoPlayer.
     */
    public void onItemSelected(CategoryResponse.Category category, String videoPath) {
        openVideoPlayer(category, videoPath);
    }

    /**
     * Runs from the ad manager's callback, so the counter returns to 1 there and the next player
     * ad is two launches away again.
     */
    private void resetCountAndPlay() {
        launchCount = 1;
        startVideoPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every runnable or message still queued on this handler, so none of them runs after
        // the activity stops.
        handler.removeCallbacksAndMessages(null);
    }

    public void showAdThenGallery() {
        AdManager.getInstance(this).showInterstitialAd(() -> {
            openGallery();
        }, AdManager.innerCounter);
    }

    private void openGallery() {
        startActivity(new Intent(this, GalleryActivity.class));
    }

    public void showAdThenShare() {
        // When the router is the video creation screen itself, its encodingDone flag is cleared
        // before leaving for the share screen.
        if (this instanceof VideoCreatingActivity) {
            ((VideoCreatingActivity) this).encodingDone = false;
        }

        // Posted to the UI thread, so this method may be called from a background thread before
        // the ad is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance(VideoRouterActivity.this).showInterstitialAd(() -> {
                    launchShare();

                }, AdManager.innerCounter);
            }
        });
    }

    private void launchShare() {
        shareVideo();

    }

    private void shareVideo() {
        AppUtils utils = AppUtils.getInstance();
        // Records the path as the last shared video before the share screen opens with the same
        // path.
        utils.saveLastShared(this, videoPath);
        Intent intent = new Intent(this, ShareVideoActivity.class);
        intent.putExtra(ShareExtras.VIDEO_PATH, videoPath);
        startActivity(intent);
    }

    public void startVideoPlayer() {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra(ShareExtras.VIDEO_PATH, videoPath);
        startActivity(intent);
    }
}
