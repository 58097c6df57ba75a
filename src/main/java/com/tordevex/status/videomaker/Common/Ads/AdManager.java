package com.tordevex.status.videomaker.Common.Ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Ad placements of the app. No ad network is reachable here: interstitials and the rewarded gate
 * call back at once on the UI thread, and banner or native slots keep their placeholder text.
 */
public class AdManager {

    public static final int mainCounter = 0;
    public static final int innerCounter = 1;
    public static final int INNERVALUE = 2;
    public static final int DEFAULT_PLACEMENT = 3;

    public interface AdCallback {
        void onAdDone();
    }

    public interface ResultCallback {
        void onResult(boolean dismissedOrConsent, boolean rewardEarned);
    }

    private final Activity activity;

    private AdManager(Activity activity) {
        this.activity = activity;
    }

    public static AdManager getInstance(Activity activity) {
        return new AdManager(activity);
    }

    /**
     * Runs the callback exactly once, after the (absent) ad, on the UI thread.
     */
    public void showInterstitialAd(AdCallback callback, int counterKey) {
        activity.runOnUiThread(callback::onAdDone);
    }

    public void showInterstitial(AdCallback callback, int counterKey) {
        showInterstitialAd(callback, counterKey);
    }

    public void showInterstitialAdonRouter(AdCallback callback, int counterKey) {
        showInterstitialAd(callback, counterKey);
    }

    /**
     * No ad was watched: reports dismissed without a reward, which callers accept.
     */
    public void checkConsent(boolean showAd, ResultCallback callback) {
        activity.runOnUiThread(() -> callback.onResult(true, false));
    }

    public void showBanner(LinearLayout container, TextView noSpaceText) {
        showPlaceholder(container, noSpaceText);
    }

    public void loadBanner(LinearLayout container, TextView noSpaceText) {
        showPlaceholder(container, noSpaceText);
    }

    public void showNativeAd(LinearLayout container, TextView noSpaceText) {
        showPlaceholder(container, noSpaceText);
    }

    public void showNativeBanner(LinearLayout container, TextView noSpaceText) {
        showPlaceholder(container, noSpaceText);
    }

    private void showPlaceholder(LinearLayout container, TextView noSpaceText) {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        if (noSpaceText != null) {
            noSpaceText.setVisibility(View.VISIBLE);
        }
    }
}
