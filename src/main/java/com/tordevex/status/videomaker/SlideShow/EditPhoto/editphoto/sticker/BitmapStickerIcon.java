package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * A round control drawn at one corner of the handled sticker. gravity picks the corner:
 * 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom. name tells StickerView which sticker kinds
 * show it ("REMOVE", "ZOOM", "FLIP", "EDIT", "ROTATE", "ALIGN_HORIZONTALLY"). Touches are passed on
 * to the icon event.
 */
public class BitmapStickerIcon extends DrawableSticker implements StickerIconEvent {

    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    /**
     * Radius of the touch and drawing circle, in pixels.
     */
    private float iconRadius = 30f;
    private float x;
    private float y;
    private final int gravity;
    private final String name;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity, String name) {
        super(drawable);
        this.gravity = gravity;
        this.name = name;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public int getPosition() {
        return gravity;
    }

    public String getName() {
        return name;
    }

    public void setIconRadius(float iconRadius) {
        this.iconRadius = iconRadius;
    }

    /**
     * Places the icon's centre on the view.
     */
    public void setCenter(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean isHit(float touchX, float touchY) {
        float dx = touchX - x;
        float dy = touchY - y;
        return dx * dx + dy * dy <= iconRadius * iconRadius;
    }

    /**
     * Draws the drawable as a square of the icon's diameter around its centre.
     */
    public void drawIcon(Canvas canvas) {
        Drawable drawable = getDrawable();
        drawable.setBounds(Math.round(x - iconRadius), Math.round(y - iconRadius),
                Math.round(x + iconRadius), Math.round(y + iconRadius));
        drawable.draw(canvas);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionDown(stickerView, event);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(stickerView, event);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(stickerView, event);
        }
    }
}
