package com.tordevex.status.videomaker.SlideShow.Utill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Bitmap helpers for the one-photo video: decoding, resizing, and building the square picture of
 * a photo over a blurred copy of itself.
 */
public class ImageUtil {

    /**
     * Decodes the file in full colour, or returns null when it can't be read.
     */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Stretches the bitmap to exactly width x height. A null bitmap (an unreadable file) gives
     * null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Builds a width x height picture: the background stretched over the whole area and blurred,
     * with the photo on top. fitMode 1 fits the whole photo inside the area; any other value fills
     * the area and crops the photo. margin is the gap in pixels kept around the photo. A null photo
     * (an unreadable file) gives null; a null background leaves the area transparent.
     */
    public static Bitmap combineBitmaps(Bitmap photo, Bitmap background, int width, int height, int fitMode, int margin) {
        if (photo == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (background != null) {
            // Shrinking to a sixteenth and stretching back with filtering blurs the background.
            Bitmap small = Bitmap.createScaledBitmap(background, Math.max(1, width / 16), Math.max(1, height / 16), true);
            canvas.drawBitmap(small, null, new RectF(0, 0, width, height), paint);
            if (small != background) {
                small.recycle();
            }
        }
        float areaW = width - 2f * margin;
        float areaH = height - 2f * margin;
        float scaleW = areaW / photo.getWidth();
        float scaleH = areaH / photo.getHeight();
        float scale = fitMode == 1 ? Math.min(scaleW, scaleH) : Math.max(scaleW, scaleH);
        float drawW = photo.getWidth() * scale;
        float drawH = photo.getHeight() * scale;
        float left = (width - drawW) / 2f;
        float top = (height - drawH) / 2f;
        canvas.save();
        canvas.clipRect(margin, margin, width - margin, height - margin);
        canvas.drawBitmap(photo, null, new RectF(left, top, left + drawW, top + drawH), paint);
        canvas.restore();
        return result;
    }
}
