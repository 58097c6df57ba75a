package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.event;

import android.view.MotionEvent;

import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerIconEvent;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerView;

/**
 * Mirrors the handling sticker left to right when its icon is released.
 */
public class FlipHorizontallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker();
    }
}
