package com.tordevex.status.videomaker.Common.Ads;

import android.app.Application;

/**
 * App-open ad placement. No ad network is reachable here, so nothing is shown when the app comes
 * to the foreground.
 */
public class AppOpenManager {

    public AppOpenManager(Application application) {
    }
}
