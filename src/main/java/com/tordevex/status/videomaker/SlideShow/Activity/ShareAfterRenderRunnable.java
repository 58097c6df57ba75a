/*
 * On the main thread, hands the render's output path to the activity's sharing step, which also
 * closes the creating dialog.
 */
package com.tordevex.status.videomaker.SlideShow.Activity;

class ShareAfterRenderRunnable implements Runnable {
    final RenderCommandRunner runner;

    ShareAfterRenderRunnable(RenderCommandRunner runner) {
        this.runner = runner;
    }

    public void run() {
        this.runner.activity.shareVideo(this.runner.outputPath);
    }
}
