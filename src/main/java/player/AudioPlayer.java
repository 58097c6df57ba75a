/*
 * Drives one MediaPlayer shared through getInstance and mirrors its state into views the screen
 * hands in through the setters. load releases any previous track, prepares the new one
 * synchronously and shows its length; play, pause and stop move between states and start or cancel
 * a repeating main-looper task that pushes the current position into the seek bar and elapsed
 * label every 200 ms. Each setter refreshes its view at once, so views can be attached before or
 * after a track is loaded.
 */
package player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * The one music player of the app's player bar. It plays one track at a time, swaps the play and
 * pause buttons, and keeps the seek bar and the elapsed / total time labels in step with the
 * track. Pause and stop do nothing while no track is loaded.
 */
public class AudioPlayer {

    /**
     * Created on first getInstance and kept for the process, together with the views last
     * attached.
     */
    private static AudioPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private ImageView playButton;
    private ImageView pauseButton;
    private SeekBar seekBar;
    private TextView leftPointer;
    private TextView rightPointer;

    /**
     * Reschedules itself only while the track is playing, so it ends by itself after a pause or at
     * completion; with a 200 ms step the elapsed label lags by at most a fifth of a second.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            showPosition();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 200);
            }
        }
    };

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Replaces the current track with the one at uri, ready to play from the start.
     */
    public void load(Context context, Uri uri) throws IOException {
        // Releasing the old player first keeps at most one MediaPlayer alive; stop also cancels
        // the progress task.
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                player.setDataSource(uri.getPath());
            } else {
                player.setDataSource(context, uri);
            }
            // prepare blocks until the source is ready, so the duration can be read right after.
            // On failure the half-built player is released and the error rethrown, leaving no
            // track loaded since stop already cleared mediaPlayer.
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
        // At the end the track rewinds to 0 and the play button comes back, so the next play
        // starts from the beginning.
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressUpdater);
            mp.seekTo(0);
            showButtons(false);
            showPosition();
        });
        // Assigned only after a successful prepare, so every other method sees either null or a
        // prepared player.
        mediaPlayer = player;
        showDuration();
        showPosition();
        showButtons(false);
    }

    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        showButtons(true);
        // Removing before posting keeps a single copy of the progress task even when play is
        // tapped twice.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        // Pause is only sent to a playing track; the buttons and position are updated either way.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
        showButtons(false);
        showPosition();
    }

    /**
     * Ends playback and lets the track go; a new load is needed to play again.
     */
    public void stop() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer == null) {
            return;
        }
        // MediaPlayer.stop throws IllegalStateException in some states; it is swallowed because
        // release follows regardless.
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException ignored) {
            // never started
        }
        mediaPlayer.release();
        mediaPlayer = null;
        // These views are reset by hand because showPosition returns early once mediaPlayer is
        // null; the total-time label keeps its last text.
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        if (leftPointer != null) {
            leftPointer.setText(formatTime(0));
        }
        showButtons(false);
    }

    public void setPlayButton(ImageView playButton) {
        this.playButton = playButton;
        playButton.setOnClickListener(v -> play());
        // A button attached in the middle of playback gets the right visibility at once.
        showButtons(mediaPlayer != null && mediaPlayer.isPlaying());
    }

    public void setPauseButton(ImageView pauseButton) {
        this.pauseButton = pauseButton;
        pauseButton.setOnClickListener(v -> pause());
        showButtons(mediaPlayer != null && mediaPlayer.isPlaying());
    }

    /**
     * Dragging the bar moves the playback position.
     */
    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user seek; the setProgress calls from showPosition also fire
                // this listener, with fromUser false, and must not seek back into the track.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    if (leftPointer != null) {
                        leftPointer.setText(formatTime(progress));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // When a track is already loaded the bar gets its max and progress at once.
        showDuration();
        showPosition();
    }

    /**
     * The label of the elapsed time.
     */
    public void setLeftPointer(TextView leftPointer) {
        this.leftPointer = leftPointer;
        showPosition();
    }

    /**
     * The label of the track's total time.
     */
    public void setRightPointer(TextView rightPointer) {
        this.rightPointer = rightPointer;
        showDuration();
    }

    private void showButtons(boolean playing) {
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void showDuration() {
        if (mediaPlayer == null) {
            return;
        }
        int duration = mediaPlayer.getDuration();
        if (seekBar != null) {
            // getDuration can return -1 when the length is unknown; the max is then clamped to 0
            // and the label shows 00:00 through formatTime.
            seekBar.setMax(Math.max(duration, 0));
        }
        if (rightPointer != null) {
            rightPointer.setText(formatTime(duration));
        }
    }

    private void showPosition() {
        if (mediaPlayer == null) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        if (seekBar != null) {
            seekBar.setProgress(position);
        }
        if (leftPointer != null) {
            leftPointer.setText(formatTime(position));
        }
    }

    /**
     * mm:ss with minutes uncapped and negatives read as zero; e.g. 61500 ms gives 61 s, so 01:01.
     */
    private static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
