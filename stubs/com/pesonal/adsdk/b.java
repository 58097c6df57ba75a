/*
 * Stand-in for the ad SDK's remote update setting (see ADS_SplashActivity.java); the names are the
 * ones the app calls. With no remote config the update dialog is off and no newer version is known.
 */
package com.pesonal.adsdk;

public class b {

    public static int Q = 0;

    public static boolean F(String currentVersion) {
        return false;
    }
}
