// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelector
// (ExoPlayer is not served): only the type the app names.
package com.google.android.exoplayer2.trackselection;

/**
 * Chooses the tracks a player renders.
 */
public abstract class TrackSelector {
}
