package model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the more-apps list: the app's name, its icon and the link that opens it in the
 * store. Gson reads it from the Get_More_App answer and from the cached copy.
 */
public class MoreAppItem {

    @SerializedName("app_name")
    private String appName;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("app_url")
    private String appUrl;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
