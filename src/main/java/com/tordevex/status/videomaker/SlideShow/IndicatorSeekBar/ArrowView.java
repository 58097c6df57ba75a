/*
 * Draws a small filled triangle that points downward, for use as an indicator arrow. Its size is
 * fixed at construction from 12 by 7 dp, and onMeasure reports exactly that size whatever the
 * parent offers. setColor repaints it in a new colour.
 */
package com.tordevex.status.videomaker.SlideShow.IndicatorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import utils.AppUtils;

public class ArrowView extends View {

    private final Path path;
    private final Paint paint;
    private final int arrowHeight;
    private final int arrowWidth;

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arrowWidth = AppUtils.dpToPx(context, 12f);
        arrowHeight = AppUtils.dpToPx(context, 7f);
        path = new Path();
        // The path runs from the top-left to the top-right corner and then to the bottom middle.
        // At 2 px per dp that is 24 by 14 px, with the tip at (12, 14).
        path.moveTo(0, 0);
        path.lineTo(arrowWidth, 0);
        path.lineTo(arrowWidth / 2f, arrowHeight);
        path.close();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(arrowWidth, arrowHeight);
    }

    void setColor(int color) {
        paint.setColor(color);
        // invalidate makes the view redraw with the new paint colour.
        invalidate();
    }

}
