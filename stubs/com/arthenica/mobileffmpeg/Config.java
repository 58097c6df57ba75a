// Stand-in for mobile-ffmpeg 4.x's com.arthenica.mobileffmpeg.Config (mobile-ffmpeg is not
// served): the return codes, the log tag and the statistics members the app calls.
package com.arthenica.mobileffmpeg;

/**
 * Settings shared by all FFmpeg runs.
 */
public class Config {

    public static final String TAG = "mobile-ffmpeg";

    public static final int RETURN_CODE_SUCCESS = 0;

    public static final int RETURN_CODE_CANCEL = 255;

    private static volatile StatisticsCallback statisticsCallback;

    private Config() {
    }

    /**
     * Sets the callback that receives the progress of the following runs (null for none).
     */
    public static void enableStatisticsCallback(StatisticsCallback statisticsCallback) {
        Config.statisticsCallback = statisticsCallback;
    }

    /**
     * Called before a new run. No progress report is kept between reports, so there is nothing
     * to forget.
     */
    public static void resetStatistics() {
    }

    /**
     * Called by FFmpeg with each progress report of a run.
     */
    static void statistics(Statistics statistics) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}
