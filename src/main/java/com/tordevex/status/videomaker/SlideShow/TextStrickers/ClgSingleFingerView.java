package com.tordevex.status.videomaker.SlideShow.TextStrickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker that one finger moves, and that one finger turns and resizes by dragging the handle
 * at its lower right corner. The view fills its container and draws the sticker inside it; while
 * selected it also draws a frame and the handle. A touch outside the sticker is not taken, so it
 * reaches the views below.
 */
public class ClgSingleFingerView extends View {
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_ROTATE_SCALE = 2;

    private Drawable drawable;
    private float centerX, centerY;
    private float scale = 1f;
    private float rotation = 0f;
    /**
     * False until the sticker has been placed at the centre of a laid-out view.
     */
    private boolean placed = false;
    private boolean controlsVisible = true;
    private int mode = MODE_NONE;
    private float lastX, lastY;
    private float startDistance, startAngle, startScale, startRotation;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    public ClgSingleFingerView(Context context) {
        this(context, null);
    }

    public ClgSingleFingerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClgSingleFingerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.parseColor("#FF4081"));
    }

    /**
     * Sets the image the sticker shows. It is placed at the centre by the next refresh or draw.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        placed = false;
        invalidate();
    }

    /**
     * Places the sticker at the centre of the view, a third of the view's smaller side in size,
     * upright and selected.
     */
    public void refresh() {
        placed = false;
        controlsVisible = true;
        placeIfNeeded();
        invalidate();
    }

    /**
     * Hides the frame and the handle, so the sticker draws as it will be saved.
     */
    public void hideControls() {
        controlsVisible = false;
        invalidate();
    }

    private void placeIfNeeded() {
        if (placed || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        rotation = 0f;
        float side = Math.max(drawableWidth(), drawableHeight());
        scale = side > 0 ? Math.min(getWidth(), getHeight()) / 3f / side : 1f;
        placed = true;
    }

    private float drawableWidth() {
        int w = drawable.getIntrinsicWidth();
        return w > 0 ? w : getWidth() / 3f;
    }

    private float drawableHeight() {
        int h = drawable.getIntrinsicHeight();
        return h > 0 ? h : getHeight() / 3f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfNeeded();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        placeIfNeeded();
        float halfW = drawableWidth() / 2f;
        float halfH = drawableHeight() / 2f;
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(rotation);
        canvas.scale(scale, scale);
        drawable.setBounds(Math.round(-halfW), Math.round(-halfH), Math.round(halfW), Math.round(halfH));
        drawable.draw(canvas);
        canvas.restore();
        if (controlsVisible) {
            canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate(rotation);
            canvas.drawRect(-halfW * scale, -halfH * scale, halfW * scale, halfH * scale, framePaint);
            canvas.drawCircle(halfW * scale, halfH * scale, handleRadius, handlePaint);
            canvas.restore();
        }
    }

    /**
     * The handle's centre on screen: the lower right corner turned by the sticker's rotation.
     */
    private float[] handlePoint() {
        float hx = drawableWidth() / 2f * scale;
        float hy = drawableHeight() / 2f * scale;
        double r = Math.toRadians(rotation);
        float x = (float) (hx * Math.cos(r) - hy * Math.sin(r));
        float y = (float) (hx * Math.sin(r) + hy * Math.cos(r));
        return new float[]{centerX + x, centerY + y};
    }

    private boolean isInsideSticker(float x, float y) {
        double r = Math.toRadians(-rotation);
        float dx = x - centerX;
        float dy = y - centerY;
        float localX = (float) (dx * Math.cos(r) - dy * Math.sin(r));
        float localY = (float) (dx * Math.sin(r) + dy * Math.cos(r));
        return Math.abs(localX) <= drawableWidth() / 2f * scale && Math.abs(localY) <= drawableHeight() / 2f * scale;
    }

    /**
     * Selects this sticker and hides the controls of the other stickers in the same container.
     */
    private void select() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != this && child instanceof ClgSingleFingerView) {
                    ((ClgSingleFingerView) child).hideControls();
                }
            }
        }
        controlsVisible = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawable == null || !placed) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] handle = handlePoint();
                if (controlsVisible && Math.hypot(x - handle[0], y - handle[1]) <= handleRadius * 2) {
                    mode = MODE_ROTATE_SCALE;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    startScale = scale;
                    startRotation = rotation;
                } else if (isInsideSticker(x, y)) {
                    mode = MODE_MOVE;
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                select();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == MODE_ROTATE_SCALE && startDistance > 0) {
                    float distance = (float) Math.hypot(x - centerX, y - centerY);
                    float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    scale = Math.max(0.05f, startScale * distance / startDistance);
                    rotation = startRotation + angle - startAngle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return mode != MODE_NONE;
        }
    }
}
