/*
 * Icon handler for the drag handle: each move is passed to StickerView, which scales and rotates
 * the current sticker, and on release the operation listener is told the zoom ended.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.event;

import android.view.MotionEvent;

import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerIconEvent;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerView;

/**
 * Scales and turns the handling sticker while its icon is dragged.
 */
public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // There may be no listener, and the sticker may be gone by release; in either case nothing
        // is reported.
        if (stickerView.getOnStickerOperationListener() != null && stickerView.getCurrentSticker() != null) {
            stickerView.getOnStickerOperationListener().onStickerZoomFinished(stickerView.getCurrentSticker());
        }
    }
}
