package com.tordevex.status.videomaker.SlideShow.Utill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Plays a list of image files on an ImageView as a looping animation. Frames are decoded on a
 * background thread, shrunk to the view's size, and shown on the UI thread.
 */
public class FrameAnimator {
    private static HandlerThread decodeThread;

    private FrameAnimator() {
    }

    public static FrameAnimator with(Context context) {
        return new FrameAnimator();
    }

    private static synchronized Handler decodeHandler() {
        if (decodeThread == null) {
            decodeThread = new HandlerThread("FrameAnimator");
            decodeThread.start();
        }
        return new Handler(decodeThread.getLooper());
    }

    /**
     * Builds a stopped animation of the given files at fps frames per second.
     */
    public Controller create(ImageView imageView, ArrayList<String> frames, int fps) {
        return new Controller(imageView, frames, fps);
    }

    /**
     * Starts and stops one animation. start resumes at the frame where stop left off; both may be
     * called any number of times.
     */
    public static class Controller {
        private final ImageView imageView;
        private final ArrayList<String> frames;
        private final long frameDelay;
        private final Handler worker = decodeHandler();
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile boolean running = false;
        private int index = 0;
        private final Runnable nextFrame = new Runnable() {
            @Override
            public void run() {
                if (!running || frames.isEmpty()) {
                    return;
                }
                long started = SystemClock.uptimeMillis();
                final Bitmap bitmap = decode(frames.get(index));
                index = (index + 1) % frames.size();
                main.post(() -> {
                    if (running && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
                long spent = SystemClock.uptimeMillis() - started;
                worker.postDelayed(this, Math.max(0, frameDelay - spent));
            }
        };

        Controller(ImageView imageView, ArrayList<String> frames, int fps) {
            this.imageView = imageView;
            this.frames = frames;
            this.frameDelay = 1000L / Math.max(1, fps);
        }

        /**
         * Decodes at the largest power-of-two reduction that still covers the view.
         */
        private Bitmap decode(String path) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int target = Math.max(imageView.getWidth(), imageView.getHeight());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (target > 0) {
                while (bounds.outWidth / (options.inSampleSize * 2) >= target
                        && bounds.outHeight / (options.inSampleSize * 2) >= target) {
                    options.inSampleSize *= 2;
                }
            }
            return BitmapFactory.decodeFile(path, options);
        }

        public void start() {
            if (running) {
                return;
            }
            running = true;
            worker.post(nextFrame);
        }

        public void stop() {
            running = false;
            worker.removeCallbacks(nextFrame);
        }
    }
}
