package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.simplecropview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import callback.ImageLoadListener;

/**
 * One crop of CropImageView.crop(uri): execute cuts the view's current frame out of the image at
 * the Uri on a background thread and hands the result, or the error, to the listener on the main
 * thread.
 */
public class CropRequest {

    private final CropImageView cropImageView;
    private final Uri sourceUri;

    CropRequest(CropImageView cropImageView, Uri sourceUri) {
        this.cropImageView = cropImageView;
        this.sourceUri = sourceUri;
    }

    public void execute(final ImageLoadListener listener) {
        // The frame and turn are taken now, so later touches do not change this crop.
        final Matrix turn = cropImageView.getTurnCopy();
        final RectF frame = cropImageView.getFrameCopy();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final Bitmap cropped = cropImageView.cropUri(sourceUri, turn, frame);
                mainHandler.post(() -> listener.onBitmapLoaded(cropped));
            } catch (final Throwable e) {
                mainHandler.post(() -> listener.onLoadFailed(e));
            }
        }).start();
    }
}
