// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.Timeline (ExoPlayer is not served):
// only the type, as the listener's parameter.
package com.google.android.exoplayer2;

/**
 * The structure of the media being played. The stand-in player has none to describe.
 */
public abstract class Timeline {
}
