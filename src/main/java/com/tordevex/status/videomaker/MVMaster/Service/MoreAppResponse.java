/*
 * Gson reads the JSON "data" array into a list of more-app items, which getData returns.
 */
package com.tordevex.status.videomaker.MVMaster.Service;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import model.MoreAppItem;

public class MoreAppResponse {

    @SerializedName("data")
    private List<MoreAppItem> apps;

    public List<MoreAppItem> getData() {
        return apps;
    }

}
