package com.tordevex.status.videomaker.SlideShow.IndicatorSeekBar;

import android.content.Context;

/**
 * Converts sizes between density-independent pixels and screen pixels.
 */
class DisplayUtils {

    static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
