package util;

import android.content.Context;

/**
 * Screen size conversions.
 */
public class ScreenUtils {

    /**
     * Converts density-independent pixels to whole pixels for this screen.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
