/*
 * Stand-in for the ad SDK's base activity (com.pesonal.adsdk, an ad and remote-config service that
 * is not served here). The app-status check has no server: it answers from the preferences named
 * after the package, where the SDK keeps its remote config: "app_status" = "redirect" or
 * "continue" (with "app_redirect_url"), "failure", or anything else for success.
 */
package com.pesonal.adsdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ADS_SplashActivity extends AppCompatActivity {

    public void checkAppStatus(Activity activity, String version, AppStatusListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        String url = prefs.getString("app_redirect_url", "");
        switch (prefs.getString("app_status", "success")) {
            case "redirect":
                listener.onRedirect(url);
                break;
            case "continue":
                listener.onContinue(url);
                break;
            case "failure":
                listener.onFailure();
                break;
            default:
                listener.onSuccess();
        }
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String n0() {
        return getAppVersion();
    }
}
