// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlayerFactory (ExoPlayer is not
// served): only the called factory method.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Creates players.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * A new player. The track selector is accepted for the caller's sake; the stand-in player
     * has no tracks to choose.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
