/*
 * onCreate prepares a MediaPlayer on the song and uses its duration in milliseconds as the range
 * of both seek bars, and closes at once if that fails or the song is too short. MarkListener keeps
 * the two marks at least MIN_LENGTH apart and stops any preview on each move. The preview seeks to
 * the start mark, and previewWatcher polls the position on the main thread until the end mark.
 * cutSong runs ffmpeg on a worker thread, onCutFinished takes the outcome back on the main thread,
 * and the cutting flag blocks a second run meanwhile.
 */
package com.tordevex.status.videomaker.SlideShow.Music.TrimSong;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import java.io.File;
import java.util.Locale;

import model.MediaListener;

/**
 * Trims the chosen song. The user sets a start and an end on two bars and can listen to the part
 * between them; Done cuts that part out with ffmpeg (stream copy, so the file keeps its format),
 * makes the cut file the app's music track and returns RESULT_OK with "result" = true and
 * "title" = the song's file name.
 * <p>
 * Extras: "pos" is the song's full path, "name" its file name.
 */
public class AudioCutterActivity extends AppCompatActivity {

    /**
     * The shortest part that can be cut, in milliseconds.
     */
    private static final int MIN_LENGTH = 1000;

    /**
     * Bound to the main looper, so previewWatcher runs on the UI thread where the player and views
     * are used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String songPath;
    private String songName;
    private int duration;
    private SeekBar startBar, endBar;
    private TextView startText, endText, lengthText, playButton, doneButton;
    private ProgressBar progressBar;
    private boolean cutting;

    /**
     * Stops the preview once it reaches the end mark.
     */
    private final Runnable previewWatcher = new Runnable() {
        @Override
        public void run() {
            // Ends the polling loop once playback has stopped for any reason, including a release.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }
            if (mediaPlayer.getCurrentPosition() >= endBar.getProgress()) {
                pausePreview();
            } else {
                // Polls every 50 ms, so playback can run up to about 50 ms past the end mark.
                handler.postDelayed(this, 50);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cutter);
        songPath = getIntent().getStringExtra("pos");
        songName = getIntent().getStringExtra("name");
        if (songName == null && songPath != null) {
            songName = new File(songPath).getName();
        }

        ((ImageView) findViewById(R.id.ivCutterBack)).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.txtCutterName)).setText(songName);
        startBar = findViewById(R.id.sbCutterStart);
        endBar = findViewById(R.id.sbCutterEnd);
        startText = findViewById(R.id.txtCutterStart);
        endText = findViewById(R.id.txtCutterEnd);
        lengthText = findViewById(R.id.txtCutterLength);
        playButton = findViewById(R.id.txtCutterPlay);
        doneButton = findViewById(R.id.txtCutterDone);
        progressBar = findViewById(R.id.pbCutter);
        progressBar.setVisibility(View.GONE);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(songPath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            duration = 0;
        }
        // Songs of exactly MIN_LENGTH are rejected too. releasePlayer copes with a player that was
        // never created.
        if (duration <= MIN_LENGTH) {
            Toast.makeText(this, "This audio file cannot be cut", Toast.LENGTH_SHORT).show();
            releasePlayer();
            finish();
            return;
        }
        // When the song ends during a preview, the button returns to Play.
        mediaPlayer.setOnCompletionListener(mp -> pausePreview());

        startBar.setMax(duration);
        endBar.setMax(duration);
        startBar.setProgress(0);
        endBar.setProgress(duration);
        startBar.setOnSeekBarChangeListener(new MarkListener(true));
        endBar.setOnSeekBarChangeListener(new MarkListener(false));
        showMarks();

        playButton.setOnClickListener(v -> {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pausePreview();
            } else {
                playPreview();
            }
        });
        doneButton.setOnClickListener(v -> cutSong());
    }

    /**
     * Keeps the start at least MIN_LENGTH before the end, moving the mark the user is not dragging.
     */
    private class MarkListener implements SeekBar.OnSeekBarChangeListener {
        private final boolean isStart;

        MarkListener(boolean isStart) {
            this.isStart = isStart;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The setProgress calls below fire this listener again with fromUser false; returning
            // here stops them from being clamped a second time.
            if (!fromUser) {
                return;
            }
            if (isStart) {
                // The start may go no later than duration - MIN_LENGTH so that an end mark still
                // fits: with a duration of 10000, dragging to 9800 gives 9000.
                if (progress > duration - MIN_LENGTH) {
                    progress = duration - MIN_LENGTH;
                    startBar.setProgress(progress);
                }
                if (endBar.getProgress() - progress < MIN_LENGTH) {
                    // Pushes the end mark along: a start of 5000 with an end of 5500 moves the end
                    // to 6000.
                    endBar.setProgress(progress + MIN_LENGTH);
                }
            } else {
                // Mirror case: the end stays at MIN_LENGTH or later, so the start mark it pushes
                // back is never negative.
                if (progress < MIN_LENGTH) {
                    progress = MIN_LENGTH;
                    endBar.setProgress(progress);
                }
                if (progress - startBar.getProgress() < MIN_LENGTH) {
                    startBar.setProgress(progress - MIN_LENGTH);
                }
            }
            // The marks changed, so a running preview would no longer match them.
            pausePreview();
            showMarks();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private void showMarks() {
        startText.setText("Start  " + formatTime(startBar.getProgress()));
        endText.setText("End  " + formatTime(endBar.getProgress()));
        lengthText.setText("Length  " + formatTime(endBar.getProgress() - startBar.getProgress()));
    }

    /**
     * Plays the part between the two marks.
     */
    private void playPreview() {
        if (mediaPlayer == null) {
            return;
        }
        // Always restarts from the start mark rather than resuming.
        mediaPlayer.seekTo(startBar.getProgress());
        mediaPlayer.start();
        playButton.setText("Pause");
        handler.removeCallbacks(previewWatcher);
        handler.post(previewWatcher);
    }

    private void pausePreview() {
        handler.removeCallbacks(previewWatcher);
        // pause is called only while playing, since MediaPlayer rejects it in some states; the
        // button label is reset either way.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setText("Play");
    }

    /**
     * Cuts the marked part into the app's temp audio folder on a worker thread.
     */
    private void cutSong() {
        if (cutting) {
            return;
        }
        pausePreview();
        final int start = startBar.getProgress();
        final int end = endBar.getProgress();
        String extension = ".mp3";
        // Keeps the source's extension because the audio is copied, not re-encoded: song.m4a gives
        // .m4a. A name with no dot, or only a leading one, falls back to .mp3.
        int dot = songName.lastIndexOf('.');
        if (dot > 0) {
            extension = songName.substring(dot);
        }
        MyApplication.tempAudioDir.mkdirs();
        // The timestamp gives each cut its own file.
        final File output = new File(MyApplication.tempAudioDir, "trim_" + System.currentTimeMillis() + extension);
        // -ss before -i seeks the input, -t sets the length, -vn drops any picture stream and -y
        // overwrites. Marks of 1500 and 4250 give -ss 1.500 -t 2.750.
        final String[] command = {"-y", "-ss", seconds(start), "-i", songPath, "-t", seconds(end - start),
                "-vn", "-acodec", "copy", output.getAbsolutePath()};

        cutting = true;
        doneButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            // FFmpeg.execute blocks until done and returns 0 on success, hence the worker thread.
            int rc = FFmpeg.execute(command);
            // A zero return alone is not enough: the output must also exist and be non-empty.
            runOnUiThread(() -> onCutFinished(rc == 0 && output.isFile() && output.length() > 0, output, end - start));
        }).start();
    }

    private void onCutFinished(boolean success, File output, int length) {
        cutting = false;
        progressBar.setVisibility(View.GONE);
        doneButton.setEnabled(true);
        if (!success) {
            output.delete();
            Toast.makeText(this, "Could not cut this song", Toast.LENGTH_SHORT).show();
            return;
        }
        MediaListener track = new MediaListener();
        track.path = output.getAbsolutePath();
        track.data = output.getAbsolutePath();
        track.displayName = songName;
        track.title = songName;
        // Length in milliseconds: the end mark minus the start mark.
        track.duration = length;
        MyApplication.getInstance().setMediaListener(track);

        Intent result = new Intent();
        result.putExtra("result", true);
        result.putExtra("title", songName);
        setResult(RESULT_OK, result);
        finish();
    }

    private static String seconds(int millis) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so 2750
        // becomes 2.750.
        return String.format(Locale.US, "%.3f", millis / 1000.0);
    }

    private static String formatTime(int millis) {
        // Works in tenths of a second and shows negatives as zero: 83450 ms is 834 tenths, giving
        // 01:23.4.
        int tenths = Math.max(millis, 0) / 100;
        return String.format(Locale.US, "%02d:%02d.%d", tenths / 600, (tenths / 10) % 60, tenths % 10);
    }

    private void releasePlayer() {
        handler.removeCallbacks(previewWatcher);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Setting the field to null lets the null checks elsewhere skip the released player.
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // Stops the preview when the screen is left; the player stays prepared until
            // onDestroy.
            pausePreview();
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
