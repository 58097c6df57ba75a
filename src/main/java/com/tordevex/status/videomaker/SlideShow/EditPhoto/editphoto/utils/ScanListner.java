/*
 * Provides a single shared listener for media scan completion that does nothing with the result.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class ScanListner implements
        MediaScannerConnection.OnScanCompletedListener {
    public static final ScanListner INSTANCE = new ScanListner();

    /**
     * The private constructor keeps INSTANCE as the only object of this class.
     */
    private ScanListner() {
    }

    public final void onScanCompleted(String path, Uri uri) {
    }
}
