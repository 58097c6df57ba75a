// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSource (ExoPlayer is not
// served): only the type the app passes to the player.
package com.google.android.exoplayer2.source;

/**
 * Media the player can prepare.
 */
public interface MediaSource {
}
