// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelection
// (ExoPlayer is not served): only the factory type the app names.
package com.google.android.exoplayer2.trackselection;

/**
 * A choice of tracks within a track group.
 */
public interface TrackSelection {

    /**
     * Makes track selections.
     */
    interface Factory {
    }
}
