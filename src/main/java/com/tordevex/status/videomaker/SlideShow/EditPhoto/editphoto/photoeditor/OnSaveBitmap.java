package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.photoeditor;

import android.graphics.Bitmap;

/**
 * Receives a rendered bitmap. It may be called on the thread that asked for it.
 */
public interface OnSaveBitmap {
    void onBitmapReady(Bitmap saveBitmap);
}
