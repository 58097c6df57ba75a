package com.tordevex.status.videomaker.MVMaster.Service;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import moreapps.MoreApp;

public class MoreAppResponse {

    /**
     * Gson fills apps from the JSON "data" array. It stays null when the key is absent.
     */
    @SerializedName("data")
    private List<MoreApp> apps;

    public List<MoreApp> getApps() {
        return apps;
    }

}
