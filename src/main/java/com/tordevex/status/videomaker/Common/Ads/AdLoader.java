package com.tordevex.status.videomaker.Common.Ads;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Banner loader of the share screen; the banner slot is the one AdManager fills.
 */
public class AdLoader {

    private final AdManager adManager;

    private AdLoader(Activity activity) {
        adManager = AdManager.getInstance(activity);
    }

    public static AdLoader getInstance(Activity activity) {
        return new AdLoader(activity);
    }

    public void loadBanner(LinearLayout container, TextView noSpaceText) {
        adManager.loadBanner(container, noSpaceText);
    }
}
