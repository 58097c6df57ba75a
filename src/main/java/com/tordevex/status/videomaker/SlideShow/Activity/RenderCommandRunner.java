/*
 * Runs the final render on a worker thread and turns ffmpeg's statistics into a percentage on the
 * creating dialog. On success the .lastvideos cache folder is emptied and sharing the output is
 * posted to the main thread. On failure the creating dialog is closed.
 */
package com.tordevex.status.videomaker.SlideShow.Activity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.tordevex.status.videomaker.MyApplication;

import java.io.File;

class RenderCommandRunner implements Runnable {
    final VideoEditActivity activity;
    final StringBuilder commands;
    final String outputPath;

    RenderCommandRunner(VideoEditActivity activity, StringBuilder commands, String outputPath) {
        this.activity = activity;
        this.commands = commands;
        this.outputPath = outputPath;
    }

    private void updateProgressPercent(int time) {
        this.activity.creatingProgressText.setText(time + "%");
        this.activity.creatingProgressBar.setProgress(time);
    }

    private void onStatistics(Statistics statistics) {
        // A video without a length (0) shows no percentage.
        if (this.activity.videoDuration <= 0) {
            return;
        }
        // Both times are in milliseconds, e.g. 6,000 of 24,000 gives 25; values of 100 or more are
        // not shown.
        int time = (int) ((statistics.getTime() * 100) / this.activity.videoDuration);
        if (time < 100) {
            this.activity.runOnUiThread(() -> updateProgressPercent(time));
        }
    }

    public void run() {
        Config.resetStatistics();
        Config.enableStatisticsCallback(statistics -> onStatistics(statistics));
        if (FFmpeg.execute(this.commands.toString()) == 0) {
            // Files in .lastvideos, including the mixed file and its temp copies, are deleted once
            // the output has been written.
            File lastVideosDir = new File(MyApplication.appCacheDir, ".lastvideos");
            if (lastVideosDir.exists()) {
                File[] files = lastVideosDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
            this.activity.runOnUiThread(new ShareAfterRenderRunnable(this));
            return;
        }
        this.activity.creatingDialog.dismiss();
    }
}
