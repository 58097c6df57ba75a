/*
 * Works as a builder: with returns a fresh converter and does not use the context, each setter
 * stores one value and returns the same instance for chaining, and convert reads the stored file,
 * format and listener only later on a new thread, so all three must be set before convert is
 * called. Each convert call starts its own thread and runs one ffmpeg command.
 */
package com.tordevex.status.videomaker.SlideShow.Utill;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import model.AudioFormat;
import model.ConversionListener;

/**
 * Converts an audio file to another format with ffmpeg. The result is written next to the input
 * with the new extension. The work runs on its own thread and the callback runs on the UI thread.
 */
public class AudioConverter {
    private File file;
    private AudioFormat format;
    private ConversionListener callback;

    private AudioConverter() {
    }

    public static AudioConverter with(Context context) {
        return new AudioConverter();
    }

    public AudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AudioConverter setCallback(ConversionListener callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // The check runs on the worker thread, yet its failure is still posted to the main
            // thread like every other outcome.
            if (file == null || !file.canRead()) {
                main.post(() -> callback.onFailure(new IOException("Cannot read " + file)));
                return;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps a name that starts with its only dot whole: "song.wav" gives "song",
            // while ".hidden" stays ".hidden".
            String base = dot > 0 ? name.substring(0, dot) : name;
            File output = new File(file.getParentFile(), base + "." + format.name().toLowerCase(Locale.US));
            // -y lets ffmpeg overwrite an existing output without asking; ffmpeg chooses the
            // target format from the output's extension.
            int rc = FFmpeg.execute(new String[]{"-y", "-i", file.getAbsolutePath(), output.getAbsolutePath()});
            // Only return code 0 counts as success; any other code goes into the failure message.
            if (rc == 0) {
                main.post(() -> callback.onSuccess(output));
            } else {
                main.post(() -> callback.onFailure(new IOException("ffmpeg failed with rc=" + rc)));
            }
        }).start();
    }
}
