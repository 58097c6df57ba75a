package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerView;

import org.wysaid.view.ImageGLSurfaceView;

/**
 * The photo being edited, with stickers over it. Two layers fill the view: the plain source image
 * at the bottom and the filter surface above it, which shows the source with the current filter.
 * Making the filter surface see-through therefore shows the unfiltered photo. Both fit the image
 * into the view and centre it.
 */
public class PhotoEditorView extends StickerView {

    private ImageView sourceView;
    private ImageGLSurfaceView glSurfaceView;
    private volatile Bitmap currentBitmap;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sourceView = new ImageView(context);
        sourceView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(sourceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        glSurfaceView = new ImageGLSurfaceView(context);
        addView(glSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ImageGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    /**
     * The source image as set last (without the filter that is only previewed).
     */
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public void setImageSource(Bitmap bitmap) {
        currentBitmap = bitmap;
        sourceView.setImageBitmap(bitmap);
        glSurfaceView.setImageBitmap(bitmap);
        invalidate();
    }

    /**
     * Previews a filter config ("" for none) at full intensity.
     */
    public void setFilterEffect(String config) {
        glSurfaceView.setFilterWithConfig(config);
    }

    /**
     * How strongly the previewed filter shows, 0..1.
     */
    public void setFilterIntensity(float intensity) {
        glSurfaceView.setFilterIntensity(intensity);
    }

    /**
     * Renders the source with the current filter and intensity at the image's size and hands it
     * to the callback on the calling thread.
     */
    public void saveBitmap(final OnSaveBitmap onSaveBitmap) {
        glSurfaceView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
            @Override
            public void get(Bitmap bmp) {
                onSaveBitmap.onBitmapReady(bmp);
            }
        });
    }
}
