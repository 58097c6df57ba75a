// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlaybackException (ExoPlayer is
// not served): only the type, as the listener's parameter.
package com.google.android.exoplayer2;

/**
 * A playback failure. The stand-in player never reports one.
 */
public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException() {
    }
}
