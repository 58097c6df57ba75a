/*
 * Stand-in for the ad SDK's ad manager (see ADS_SplashActivity.java): there are no ads to preload.
 */
package com.pesonal.adsdk;

import android.content.Context;

public class AdsManager {

    public static AdsManager getInstance(Context context) {
        return new AdsManager();
    }

    public void preloadAds() {
    }
}
