// Stand-in for mobile-ffmpeg 4.x's com.arthenica.mobileffmpeg.Statistics (mobile-ffmpeg is not
// served): only the time the app reads.
package com.arthenica.mobileffmpeg;

/**
 * One progress report of a running FFmpeg command.
 */
public class Statistics {

    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /**
     * How much of the output has been written so far, in milliseconds of media time.
     */
    public int getTime() {
        return time;
    }
}
