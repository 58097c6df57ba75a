/*
 * Stand-in for Google Mobile Ads' initialisation listener (see MobileAds.java).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
