/*
 * Stand-in for Google Mobile Ads' initialisation status (see MobileAds.java).
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
