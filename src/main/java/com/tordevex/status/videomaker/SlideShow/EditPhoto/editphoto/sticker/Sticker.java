package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;

/**
 * One item laid over the photo. Its content is drawn in its own frame (0,0)-(width,height) and
 * placed on the view by a matrix that holds the move, scale and rotation. It can be mirrored,
 * made see-through (alpha 0..255) and hidden.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;
    private boolean show = true;
    private int alpha = 255;
    private View host;

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * How opaque the sticker draws, 0..255; subclasses apply it to what they draw.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateHost();
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Draws the content in the sticker's own frame.
     */
    protected abstract void drawContent(Canvas canvas);

    /**
     * Draws the sticker where its matrix places it. A hidden sticker draws nothing.
     */
    public void draw(Canvas canvas) {
        if (!show) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        if (flippedHorizontally) {
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidateHost();
    }

    /**
     * The view the sticker is on, redrawn when the sticker's look changes.
     */
    void setHost(View host) {
        this.host = host;
    }

    protected void invalidateHost() {
        if (host != null) {
            host.postInvalidate();
        }
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public void setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
    }

    /**
     * The four corners on the view: left-top, right-top, left-bottom, right-bottom (x,y pairs).
     */
    public float[] getMappedBoundPoints() {
        float[] points = new float[]{0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenterPoint() {
        float[] center = new float[]{getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /**
     * Whether the view point (x,y) lies on the sticker, rotation included.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = new float[]{x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
