package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.wysaid.texUtils.TextureRenderer;

/**
 * Edits the photo shown in a PhotoEditorView: previews filter and adjust configs on it, and merges
 * its stickers into the photo.
 */
public class PhotoEditor {

    private final PhotoEditorView photoEditorView;
    private OnPhotoEditorListener onPhotoEditorListener;

    private PhotoEditor(Builder builder) {
        this.photoEditorView = builder.photoEditorView;
        this.photoEditorView.setPinchTextScalable(builder.pinchTextScalable);
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener onPhotoEditorListener) {
        this.onPhotoEditorListener = onPhotoEditorListener;
    }

    /**
     * Previews a filter config on the photo ("" removes it).
     */
    public void setFilterEffect(String config) {
        photoEditorView.setFilterEffect(config);
    }

    /**
     * Previews the combined adjust config on the photo. It takes the filter's place, so
     * setFilterEffect("") removes it too.
     */
    public void setAdjustFilter(String config) {
        photoEditorView.setFilterEffect(config);
    }

    /**
     * Draws the shown stickers onto a copy of the photo, at the photo's resolution and where they
     * sit on screen, and hands the copy to the callback on the calling thread. Throws
     * IllegalStateException when there is no photo or the view is not laid out yet.
     */
    public void saveStickerAsBitmap(OnSaveBitmap onSaveBitmap) {
        Bitmap source = photoEditorView.getCurrentBitmap();
        TextureRenderer.Viewport viewport = photoEditorView.getGLSurfaceView().getRenderViewport();
        if (source == null || viewport.width <= 0 || viewport.height <= 0) {
            throw new IllegalStateException("No photo to draw the stickers on");
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float scale = source.getWidth() / (float) viewport.width;
        canvas.scale(scale, scale);
        canvas.translate(-viewport.x, -viewport.y);
        photoEditorView.drawStickers(canvas);
        onSaveBitmap.onBitmapReady(result);
    }

    /**
     * Builds a PhotoEditor for one PhotoEditorView.
     */
    public static class Builder {
        private final PhotoEditorView photoEditorView;
        private boolean pinchTextScalable = true;

        /**
         * The context is not needed; it is taken for the callers' sake.
         */
        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.photoEditorView = photoEditorView;
        }

        /**
         * Whether two fingers may scale and turn text stickers (default true).
         */
        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            this.pinchTextScalable = pinchTextScalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
