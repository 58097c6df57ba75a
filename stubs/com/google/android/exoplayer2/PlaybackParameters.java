// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.PlaybackParameters (ExoPlayer is not
// served): only the type, as the listener's parameter.
package com.google.android.exoplayer2;

/**
 * Playback speed and pitch. The stand-in player always plays at normal speed.
 */
public final class PlaybackParameters {
}
