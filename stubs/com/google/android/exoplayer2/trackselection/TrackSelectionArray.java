// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelectionArray
// (ExoPlayer is not served): only the type, as the listener's parameter.
package com.google.android.exoplayer2.trackselection;

/**
 * The track selections of the renderers. The stand-in player reports none.
 */
public final class TrackSelectionArray {
}
