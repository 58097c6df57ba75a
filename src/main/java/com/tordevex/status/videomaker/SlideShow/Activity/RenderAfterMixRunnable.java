/*
 * On the main thread, passes the mixer's output path to the activity's overlay render, which
 * starts the final export.
 */
package com.tordevex.status.videomaker.SlideShow.Activity;

class RenderAfterMixRunnable implements Runnable {
    final MixCommandRunner runner;

    RenderAfterMixRunnable(MixCommandRunner runner) {
        this.runner = runner;
    }

    public void run() {
        this.runner.activity.renderVideoWithOverlay(this.runner.outputPath);
    }
}
