// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer is not
// served): only the members the app calls. It decodes nothing and shows no picture: it keeps the
// play clock of the prepared media (its real length for a local file, else DEFAULT_DURATION_MS)
// and reports buffering, ready and ended to its listeners as a real player would.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player of one media source. All calls and events happen on the main thread.
 */
public class SimpleExoPlayer implements Player {

    /**
     * Length assumed for media whose length is not known (remote media, unreadable files).
     */
    static final long DEFAULT_DURATION_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = DEFAULT_DURATION_MS;
    /** Position at the last clock start or stop. */
    private long positionMs;
    /** Uptime at which the clock was last started, or -1 while it stands. */
    private long clockStart = -1;

    /** Buffering is over: the media is ready. */
    private final Runnable readyTask = new Runnable() {
        @Override
        public void run() {
            changeState(STATE_READY);
        }
    };

    /** The clock has reached the end of the media. */
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            stopClock();
            positionMs = durationMs;
            changeState(STATE_ENDED);
        }
    };

    SimpleExoPlayer(Context context) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Loads the source: the player buffers, and becomes ready on the next turn of the main loop.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        handler.removeCallbacks(readyTask);
        stopClock();
        if (resetPosition) {
            positionMs = 0;
        }
        durationMs = DEFAULT_DURATION_MS;
        if (mediaSource instanceof ExtractorMediaSource) {
            durationMs = probeDuration(((ExtractorMediaSource) mediaSource).getUri());
        }
        changeState(STATE_BUFFERING);
        handler.post(readyTask);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            startClockIfPlaying();
        } else {
            stopClock();
        }
        notifyState();
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        stopClock();
        this.positionMs = Math.max(0, Math.min(positionMs, durationMs));
        if (playbackState == STATE_ENDED) {
            changeState(STATE_READY);
        } else {
            startClockIfPlaying();
        }
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    /**
     * Has no effect: the stand-in shows no picture.
     */
    public void setVideoScalingMode(int videoScalingMode) {
    }

    @Override
    public void stop() {
        handler.removeCallbacks(readyTask);
        stopClock();
        changeState(STATE_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        clockStart = -1;
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void changeState(int state) {
        playbackState = state;
        startClockIfPlaying();
        notifyState();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /**
     * Runs the clock while ready and asked to play, and sets the end for the time left.
     */
    private void startClockIfPlaying() {
        if (clockStart < 0 && playWhenReady && playbackState == STATE_READY) {
            clockStart = SystemClock.uptimeMillis();
            handler.postDelayed(endTask, durationMs - positionMs);
        }
    }

    private void stopClock() {
        handler.removeCallbacks(endTask);
        if (clockStart >= 0) {
            positionMs = Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - clockStart);
            clockStart = -1;
        }
    }

    /**
     * The length of a local media file, or DEFAULT_DURATION_MS when it cannot be read.
     */
    private static long probeDuration(Uri uri) {
        String path = uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : null;
        if (path == null || !new File(path).isFile()) {
            return DEFAULT_DURATION_MS;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null && Long.parseLong(duration) > 0) {
                return Long.parseLong(duration);
            }
        } catch (RuntimeException e) {
            // Unreadable media: the default length is used.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing to free.
            }
        }
        return DEFAULT_DURATION_MS;
    }
}
