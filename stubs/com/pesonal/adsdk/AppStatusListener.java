/*
 * Stand-in for the ad SDK's app-status listener (see ADS_SplashActivity.java).
 */
package com.pesonal.adsdk;

import org.json.JSONObject;

public interface AppStatusListener {
    void onRedirect(String downloadUrl);

    void onContinue(String downloadUrl);

    void onSuccess();

    void onExtraData(JSONObject accountStatusObj);

    void onFailure();
}
