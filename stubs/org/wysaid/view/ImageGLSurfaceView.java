/*
 * Stand-in for org.wysaid.view.ImageGLSurfaceView of android-gpuimage-plus (wysaid), which is not
 * served here. It is a plain View drawn with the canvas instead of an OpenGL surface. The filter
 * comes from the CGENativeLibrary stand-in (see its note for the config commands it applies).
 * Only the members the app calls are present.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.texUtils.TextureRenderer;

/**
 * Shows one image, fitted and centred, with a filter config applied at an adjustable intensity.
 */
public class ImageGLSurfaceView extends View {

    /**
     * Receives the rendered result at the image's own size.
     */
    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap image;
    private Bitmap filtered;
    private String config = "";
    private float intensity = 1f;

    public ImageGLSurfaceView(Context context) {
        super(context);
    }

    /**
     * Replaces the image. The current filter config is applied to the new image.
     */
    public synchronized void setImageBitmap(Bitmap bmp) {
        image = bmp;
        rebuildFiltered();
        invalidate();
    }

    /**
     * Sets the filter config ("" or null for none). A new config starts at full intensity.
     */
    public synchronized void setFilterWithConfig(String config) {
        this.config = config == null ? "" : config;
        intensity = 1f;
        rebuildFiltered();
        invalidate();
    }

    /**
     * 0 shows the plain image, 1 the full effect.
     */
    public synchronized void setFilterIntensity(float intensity) {
        this.intensity = Math.max(0f, Math.min(intensity, 1f));
        invalidate();
    }

    /**
     * The rectangle the image takes inside this view: the image fitted into the view with its
     * aspect ratio kept, centred. Before the first layout the image's own size is returned.
     */
    public synchronized TextureRenderer.Viewport getRenderViewport() {
        if (image == null) {
            return new TextureRenderer.Viewport(0, 0, getWidth(), getHeight());
        }
        int viewW = getWidth();
        int viewH = getHeight();
        if (viewW <= 0 || viewH <= 0) {
            return new TextureRenderer.Viewport(0, 0, image.getWidth(), image.getHeight());
        }
        float scale = Math.min(viewW / (float) image.getWidth(), viewH / (float) image.getHeight());
        int w = Math.round(image.getWidth() * scale);
        int h = Math.round(image.getHeight() * scale);
        return new TextureRenderer.Viewport((viewW - w) / 2, (viewH - h) / 2, w, h);
    }

    /**
     * Renders the image with the filter at the current intensity, at the image's size, and hands
     * it to the callback on the calling thread. Null when there is no image.
     */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        Bitmap result;
        synchronized (this) {
            if (image == null) {
                result = null;
            } else if (filtered == null || intensity <= 0f) {
                result = image.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(image, 0, 0, null);
                Paint mix = new Paint();
                mix.setAlpha(Math.round(255 * intensity));
                canvas.drawBitmap(filtered, 0, 0, mix);
            }
        }
        callback.get(result);
    }

    private void rebuildFiltered() {
        filtered = null;
        if (image != null && !config.trim().isEmpty()) {
            filtered = CGENativeLibrary.filterImage_MultipleEffects(image, config, 1f);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || image.isRecycled()) {
            return;
        }
        TextureRenderer.Viewport vp = getRenderViewport();
        Rect dst = new Rect(vp.x, vp.y, vp.x + vp.width, vp.y + vp.height);
        paint.setAlpha(255);
        canvas.drawBitmap(image, null, dst, paint);
        if (filtered != null && intensity > 0f) {
            paint.setAlpha(Math.round(255 * intensity));
            canvas.drawBitmap(filtered, null, dst, paint);
            paint.setAlpha(255);
        }
    }
}
