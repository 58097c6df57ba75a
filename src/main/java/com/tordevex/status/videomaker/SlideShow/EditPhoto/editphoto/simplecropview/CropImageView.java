package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a picture fitted into the view with a crop frame over it. The frame is moved by dragging
 * inside it and resized by dragging a corner; in FREE mode any shape goes, in CUSTOM mode the frame
 * keeps the ratio given to setCustomRatio. The picture can be turned by 90 degrees and mirrored.
 * getCroppedBitmap cuts the framed part out of the shown picture; crop(uri).execute(listener) cuts
 * the same part out of the image at a Uri (for example the full-size file the picture was made
 * from) on a background thread.
 * <p>
 * The frame is kept as fractions of the turned picture, so it does not depend on the view size or
 * on the resolution of the image that is finally cut.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        /**
         * The frame takes any shape.
         */
        FREE,
        /**
         * The frame keeps the ratio set with setCustomRatio.
         */
        CUSTOM
    }

    public enum RotateDegrees {
        ROTATE_90D(90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_LEFT_TOP = 2;
    private static final int TOUCH_RIGHT_TOP = 3;
    private static final int TOUCH_LEFT_BOTTOM = 4;
    private static final int TOUCH_RIGHT_BOTTOM = 5;

    private Bitmap source;
    /**
     * source turned and mirrored as the user asked; this is what is drawn and cut.
     */
    private Bitmap shown;
    /**
     * Rotations and mirrorings applied to source, in the order they were asked for.
     */
    private Matrix turn;
    private CropMode cropMode;
    private int ratioX = 1;
    private int ratioY = 1;
    /**
     * The crop frame as fractions (0..1) of the shown picture.
     */
    private RectF frame;
    /**
     * Where the shown picture is drawn, in view pixels.
     */
    private RectF imageRect;

    private Paint bitmapPaint;
    private Paint dimPaint;
    private Paint framePaint;
    private Paint guidePaint;
    private Paint handlePaint;
    private float density;

    private int touchMode = TOUCH_NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        turn = new Matrix();
        cropMode = CropMode.FREE;
        frame = new RectF(0, 0, 1, 1);
        imageRect = new RectF();
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        dimPaint = new Paint();
        dimPaint.setColor(0xAA000000);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0x88FFFFFF);
        guidePaint.setStrokeWidth(1 * density);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * Shows a new picture, unturned, with the frame reset for the current mode.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        source = bm;
        turn.reset();
        updateShown();
        initFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        initFrame();
    }

    /**
     * Holds the frame to ratioX:ratioY (width:height) and resets it to the largest such frame,
     * centred on the picture.
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        if (ratioX <= 0 || ratioY <= 0) {
            return;
        }
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        cropMode = CropMode.CUSTOM;
        initFrame();
    }

    /**
     * Turns the picture clockwise; the frame is reset for the new shape.
     */
    public void rotateImage(RotateDegrees degrees) {
        turn.postRotate(degrees.getValue());
        updateShown();
        initFrame();
    }

    /**
     * Mirrors the picture left to right; the frame is mirrored with it.
     */
    public void flipHorizontally() {
        turn.postScale(-1, 1);
        updateShown();
        frame.set(1 - frame.right, frame.top, 1 - frame.left, frame.bottom);
        invalidate();
    }

    /**
     * Mirrors the picture top to bottom; the frame is mirrored with it.
     */
    public void flipVertically() {
        turn.postScale(1, -1);
        updateShown();
        frame.set(frame.left, 1 - frame.bottom, frame.right, 1 - frame.top);
        invalidate();
    }

    /**
     * The framed part of the shown picture as a new bitmap, or null when there is no picture. Safe
     * to call off the main thread.
     */
    public Bitmap getCroppedBitmap() {
        Bitmap picture = shown;
        if (picture == null) {
            return null;
        }
        return cut(picture, new RectF(frame));
    }

    /**
     * A request to cut the framed part out of the image at sourceUri (file:// or content://), with
     * the current turn and frame; run it with execute. A null Uri cuts the shown picture.
     */
    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(this, sourceUri);
    }

    /**
     * Copies of the current turn and frame, taken on the main thread for a background crop.
     */
    Matrix getTurnCopy() {
        return new Matrix(turn);
    }

    RectF getFrameCopy() {
        return new RectF(frame);
    }

    /**
     * Decodes the image at the Uri, turns it like the shown picture and cuts the given frame out.
     */
    Bitmap cropUri(Uri uri, Matrix turnMatrix, RectF frameFractions) throws IOException {
        if (uri == null) {
            Bitmap picture = shown;
            if (picture == null) {
                throw new IOException("No image to crop");
            }
            return cut(picture, frameFractions);
        }
        Bitmap decoded;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode image: " + uri);
        }
        return cut(turned(decoded, turnMatrix), frameFractions);
    }

    private static Bitmap turned(Bitmap bitmap, Matrix turnMatrix) {
        if (turnMatrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turnMatrix, true);
    }

    private static Bitmap cut(Bitmap picture, RectF fractions) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int left = Math.max(0, Math.min(w - 1, Math.round(fractions.left * w)));
        int top = Math.max(0, Math.min(h - 1, Math.round(fractions.top * h)));
        int right = Math.max(left + 1, Math.min(w, Math.round(fractions.right * w)));
        int bottom = Math.max(top + 1, Math.min(h, Math.round(fractions.bottom * h)));
        return Bitmap.createBitmap(picture, left, top, right - left, bottom - top);
    }

    private void updateShown() {
        shown = source == null ? null : turned(source, turn);
        layoutImage();
    }

    /**
     * FREE: the frame covers the whole picture. CUSTOM: the largest centred frame of the ratio.
     */
    private void initFrame() {
        if (cropMode == CropMode.CUSTOM && shown != null) {
            float pictureRatio = (float) shown.getWidth() / shown.getHeight();
            float wanted = (float) ratioX / ratioY;
            if (pictureRatio > wanted) {
                float fw = wanted / pictureRatio;
                frame.set((1 - fw) / 2, 0, (1 + fw) / 2, 1);
            } else {
                float fh = pictureRatio / wanted;
                frame.set(0, (1 - fh) / 2, 1, (1 + fh) / 2);
            }
        } else {
            frame.set(0, 0, 1, 1);
        }
        invalidate();
    }

    /**
     * Fits the shown picture into the view, leaving room around it for the corner handles.
     */
    private void layoutImage() {
        if (shown == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            return;
        }
        float margin = 16 * density;
        float availW = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * margin);
        float availH = Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom() - 2 * margin);
        float scale = Math.min(availW / shown.getWidth(), availH / shown.getHeight());
        float w = shown.getWidth() * scale;
        float h = shown.getHeight() * scale;
        float cx = getPaddingLeft() + margin + availW / 2;
        float cy = getPaddingTop() + margin + availH / 2;
        imageRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private RectF frameInView() {
        return new RectF(imageRect.left + frame.left * imageRect.width(),
                imageRect.top + frame.top * imageRect.height(),
                imageRect.left + frame.right * imageRect.width(),
                imageRect.top + frame.bottom * imageRect.height());
    }

    private void setFrameFromView(RectF r) {
        frame.set((r.left - imageRect.left) / imageRect.width(),
                (r.top - imageRect.top) / imageRect.height(),
                (r.right - imageRect.left) / imageRect.width(),
                (r.bottom - imageRect.top) / imageRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown == null) {
            return;
        }
        if (imageRect.isEmpty()) {
            layoutImage();
        }
        canvas.drawBitmap(shown, null, imageRect, bitmapPaint);
        RectF f = frameInView();
        // Dim the picture outside the frame.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, f.top, dimPaint);
        canvas.drawRect(imageRect.left, f.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, f.top, f.left, f.bottom, dimPaint);
        canvas.drawRect(f.right, f.top, imageRect.right, f.bottom, dimPaint);
        // Rule-of-thirds guides, the frame and its corner handles.
        for (int i = 1; i < 3; i++) {
            float x = f.left + f.width() * i / 3;
            float y = f.top + f.height() * i / 3;
            canvas.drawLine(x, f.top, x, f.bottom, guidePaint);
            canvas.drawLine(f.left, y, f.right, y, guidePaint);
        }
        canvas.drawRect(f, framePaint);
        float r = 7 * density;
        canvas.drawCircle(f.left, f.top, r, handlePaint);
        canvas.drawCircle(f.right, f.top, r, handlePaint);
        canvas.drawCircle(f.left, f.bottom, r, handlePaint);
        canvas.drawCircle(f.right, f.bottom, r, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shown == null || !isEnabled() || imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = findTouchMode(x, y);
                lastX = x;
                lastY = y;
                if (touchMode == TOUCH_NONE) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    moveFrame(x - lastX, y - lastY);
                } else if (touchMode != TOUCH_NONE) {
                    resizeFrame(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                return true;
            default:
                return touchMode != TOUCH_NONE;
        }
    }

    private int findTouchMode(float x, float y) {
        RectF f = frameInView();
        float reach = 24 * density;
        if (near(x, y, f.left, f.top, reach)) return TOUCH_LEFT_TOP;
        if (near(x, y, f.right, f.top, reach)) return TOUCH_RIGHT_TOP;
        if (near(x, y, f.left, f.bottom, reach)) return TOUCH_LEFT_BOTTOM;
        if (near(x, y, f.right, f.bottom, reach)) return TOUCH_RIGHT_BOTTOM;
        if (f.contains(x, y)) return TOUCH_MOVE;
        return TOUCH_NONE;
    }

    private static boolean near(float x, float y, float px, float py, float reach) {
        return Math.abs(x - px) <= reach && Math.abs(y - py) <= reach;
    }

    private void moveFrame(float dx, float dy) {
        RectF f = frameInView();
        f.offset(dx, dy);
        if (f.left < imageRect.left) f.offset(imageRect.left - f.left, 0);
        if (f.right > imageRect.right) f.offset(imageRect.right - f.right, 0);
        if (f.top < imageRect.top) f.offset(0, imageRect.top - f.top);
        if (f.bottom > imageRect.bottom) f.offset(0, imageRect.bottom - f.bottom);
        setFrameFromView(f);
    }

    /**
     * Moves the grabbed corner to (x, y) while the opposite corner stays put. The frame stays inside
     * the picture, keeps a least size, and in CUSTOM mode keeps its ratio.
     */
    private void resizeFrame(float x, float y) {
        RectF f = frameInView();
        boolean right = touchMode == TOUCH_RIGHT_TOP || touchMode == TOUCH_RIGHT_BOTTOM;
        boolean bottom = touchMode == TOUCH_LEFT_BOTTOM || touchMode == TOUCH_RIGHT_BOTTOM;
        float anchorX = right ? f.left : f.right;
        float anchorY = bottom ? f.top : f.bottom;
        float availW = right ? imageRect.right - anchorX : anchorX - imageRect.left;
        float availH = bottom ? imageRect.bottom - anchorY : anchorY - imageRect.top;
        float minSide = Math.min(40 * density, Math.min(imageRect.width(), imageRect.height()));
        float w = Math.max(0, right ? x - anchorX : anchorX - x);
        float h = Math.max(0, bottom ? y - anchorY : anchorY - y);
        if (cropMode == CropMode.CUSTOM) {
            float ratio = (float) ratioX / ratioY;
            if (w / Math.max(h, 0.001f) > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
            if (w < minSide) {
                w = minSide;
                h = w / ratio;
            }
            if (h < minSide) {
                h = minSide;
                w = h * ratio;
            }
            if (w > availW) {
                w = availW;
                h = w / ratio;
            }
            if (h > availH) {
                h = availH;
                w = h * ratio;
            }
        } else {
            w = Math.min(Math.max(w, minSide), availW);
            h = Math.min(Math.max(h, minSide), availH);
        }
        float left = right ? anchorX : anchorX - w;
        float top = bottom ? anchorY : anchorY - h;
        setFrameFromView(new RectF(left, top, left + w, top + h));
    }
}
