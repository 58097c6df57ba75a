// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.Player (ExoPlayer is not served):
// only the members the app calls, plus the playback state numbers the stand-in player reports.
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A media player that reports its state changes to listeners.
 */
public interface Player {

    /** Not prepared, or stopped. */
    int STATE_IDLE = 1;
    /** Loading: playback cannot start yet. */
    int STATE_BUFFERING = 2;
    /** Able to play at once; plays while playWhenReady is true. */
    int STATE_READY = 3;
    /** Played to the end. */
    int STATE_ENDED = 4;

    /**
     * Receives the player's events, on the main thread. Every method does nothing unless
     * overridden.
     */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(int windowIndex, long positionMs);

    void stop();

    void release();
}
