/*
 * Wraps one private SharedPreferences file with a setter and a getter for each value. The setters
 * write with apply, so a read right after a write already sees the new value in memory, even
 * before it reaches disk.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences that hold the remote config (base URL, MD5 of the secret key) and the more-apps
 * count between launches.
 */
public class ApiHelper {

    private static final String PREFS = "api_helper";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_SECRET = "secret_key";
    private static final String KEY_MORE_APP_COUNT = "more_app_count";

    private final SharedPreferences prefs;

    public ApiHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setBaseUrl(String baseUrl) {
        prefs.edit().putString(KEY_BASE_URL, baseUrl).apply();
    }

    public String getBaseUrl() {
        // Null means no base URL has been stored yet.
        return prefs.getString(KEY_BASE_URL, null);
    }

    public void setSecretKey(String secretKey) {
        prefs.edit().putString(KEY_SECRET, secretKey).apply();
    }

    public String getSecretKey() {
        return prefs.getString(KEY_SECRET, null);
    }

    public void setMoreAppCount(String count) {
        prefs.edit().putString(KEY_MORE_APP_COUNT, count).apply();
    }

    public String getMoreAppCount() {
        // The count is kept as a string; "0" comes back until one is saved.
        return prefs.getString(KEY_MORE_APP_COUNT, "0");
    }
}
