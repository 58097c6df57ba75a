package callback;

import android.graphics.Bitmap;

/**
 * Result of a background image job such as CropImageView.crop(uri).execute(listener), delivered on
 * the main thread.
 */
public interface ImageLoadListener {

    void onBitmapLoaded(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
