package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.event;

import android.view.MotionEvent;

import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerIconEvent;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerView;

/**
 * Centres the handling sticker horizontally on the view when its icon is released.
 */
public class AlignHorizontallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.alignHorizontally();
    }
}
