// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.TrackGroupArray (ExoPlayer is
// not served): only the type, as the listener's parameter.
package com.google.android.exoplayer2.source;

/**
 * The track groups of the media. The stand-in player reports none.
 */
public final class TrackGroupArray {
}
