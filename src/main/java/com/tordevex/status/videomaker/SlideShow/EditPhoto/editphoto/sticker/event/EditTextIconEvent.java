package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.event;

import android.view.MotionEvent;

import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerIconEvent;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerView;

/**
 * Opens the handling sticker for editing, as a double tap does, when its icon is released.
 */
public class EditTextIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.editCurrentSticker();
    }
}
