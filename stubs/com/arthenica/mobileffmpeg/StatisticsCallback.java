// Stand-in for mobile-ffmpeg 4.x's com.arthenica.mobileffmpeg.StatisticsCallback (mobile-ffmpeg is
// not served and its native code cannot run here).
package com.arthenica.mobileffmpeg;

/**
 * Receives the progress of a running FFmpeg command, on the thread that runs it.
 */
public interface StatisticsCallback {

    void apply(Statistics statistics);
}
