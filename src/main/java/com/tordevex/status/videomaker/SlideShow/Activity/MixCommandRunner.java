package com.tordevex.status.videomaker.SlideShow.Activity;

import android.util.Log;

import com.arthenica.mobileffmpeg.FFmpeg;

/**
 * Runs the audio-mix command on a worker thread. A return code of 0 hands the mixed file to the
 * overlay render on the UI thread. 255 means cancelled. Any other code is logged. On any failure
 * the creating dialog is closed.
 */
class MixCommandRunner implements Runnable {
    final VideoEditActivity activity;
    final String[] commands;
    final String outputPath;

    MixCommandRunner(VideoEditActivity activity, String[] commands, String outputPath) {
        this.activity = activity;
        this.commands = commands;
        this.outputPath = outputPath;
    }

    public void run() {
        int rc = FFmpeg.execute(this.commands);
        if (rc == 0) {
            this.activity.runOnUiThread(new RenderAfterMixRunnable(this));
        } else if (rc == 255) {
            Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
            this.activity.creatingDialog.dismiss();
        } else {
            Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", rc));
            this.activity.creatingDialog.dismiss();
        }
    }
}
