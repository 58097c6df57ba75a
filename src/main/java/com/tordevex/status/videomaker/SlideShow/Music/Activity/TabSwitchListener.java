/*
 * Click listener that hands the online tab's three underline views, three labels and the clicked
 * view to MusicTabActivity.showOnlineTab, which does the switching.
 */
package com.tordevex.status.videomaker.SlideShow.Music.Activity;

import android.view.View;
import android.widget.TextView;

/**
 * Click listener of the "online" tab: switches MusicTabActivity to the online page and marks that
 * tab as selected.
 */
public class TabSwitchListener implements View.OnClickListener {

    private final MusicTabActivity activity;
    /**
     * Stored as given and passed on unchanged, in the same order, on every click.
     */
    private final View lineOnline, lineOffline, lineFileManager;
    private final TextView txtOnline, txtOffline, txtFileManager;

    public TabSwitchListener(MusicTabActivity activity, View lineOnline, View lineOffline, View lineFileManager,
                             TextView txtOnline, TextView txtOffline, TextView txtFileManager) {
        this.activity = activity;
        this.lineOnline = lineOnline;
        this.lineOffline = lineOffline;
        this.lineFileManager = lineFileManager;
        this.txtOnline = txtOnline;
        this.txtOffline = txtOffline;
        this.txtFileManager = txtFileManager;
    }

    @Override
    public void onClick(View v) {
        // The clicked view goes last. Nothing here depends on which view was clicked, so one
        // instance can serve any view.
        activity.showOnlineTab(lineOnline, lineOffline, lineFileManager, txtOnline, txtOffline, txtFileManager, v);
    }
}
