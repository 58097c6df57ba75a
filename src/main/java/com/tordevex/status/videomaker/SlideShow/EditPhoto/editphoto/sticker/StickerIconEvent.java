package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker;

import android.view.MotionEvent;

/**
 * What a sticker's corner icon does while it is pressed, dragged and released. It acts on the
 * sticker the view is handling. Press and drag do nothing unless overridden.
 */
public interface StickerIconEvent {
    default void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    default void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    void onActionUp(StickerView stickerView, MotionEvent event);
}
