/*
 * Icon handler that acts only on release and leaves the whole removal to
 * StickerView.removeCurrentSticker, which decides which sticker goes and what is redrawn.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.event;

import android.view.MotionEvent;

import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerIconEvent;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerView;

/**
 * Removes the handling sticker when its icon is released.
 */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
