/*
 * Lays out the text of an AddTextProperties once, in the constructor, and derives the sticker's
 * fixed size from that layout plus a padding on every side. The layout width is the widest line's
 * measured width, so the text sits at its natural width and breaks at its own newlines.
 * drawContent paints the layout inset by the padding, and toBitmap reuses it on a new canvas.
 * setAlpha scales the text colour's own alpha.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.addtext.AddTextProperties;

/**
 * A sticker that draws text from AddTextProperties: size in sp, colour, font from assets/fonts
 * and alignment. Its size follows the text, with a small padding.
 */
public class TextSticker extends Sticker {

    private final Context context;
    private final AddTextProperties properties;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;
    private int width;
    private int height;
    private int padding;

    public TextSticker(Context context, AddTextProperties properties) {
        this.context = context;
        this.properties = properties;
        // Must run before any size or drawing call, since width, height, padding and layout are
        // only set there.
        build();
    }

    public AddTextProperties getAddTextProperties() {
        return properties;
    }

    private void build() {
        float density = context.getResources().getDisplayMetrics().density;
        // 8 dp in pixels: at density 2.0 this is 16.
        padding = Math.round(8 * density);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                properties.getTextSize(), context.getResources().getDisplayMetrics()));
        textPaint.setColor(properties.getTextColor());
        if (properties.getFontName() != null && !properties.getFontName().isEmpty()) {
            try {
                textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + properties.getFontName()));
            } catch (RuntimeException e) {
                textPaint.setTypeface(Typeface.DEFAULT);
            }
        }
        String text = properties.getText();
        int textWidth = 1;
        // The limit of -1 keeps trailing empty lines. Each line is measured alone and the widest
        // wins, rounded up so a width of 41.3 becomes 42 and the line fits; starting at 1 keeps
        // empty text above zero width.
        for (String line : text.split("\n", -1)) {
            textWidth = Math.max(textWidth, (int) Math.ceil(Layout.getDesiredWidth(line, textPaint)));
        }
        Layout.Alignment alignment;
        switch (properties.getTextAlign()) {
            case AddTextProperties.ALIGN_LEFT:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case AddTextProperties.ALIGN_RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
        }
        layout = new StaticLayout(text, textPaint, textWidth, alignment, 1f, 0f, false);
        // For example, a widest line of 100 px with 16 px padding gives a sticker 132 px wide.
        width = textWidth + 2 * padding;
        height = layout.getHeight() + 2 * padding;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        // Scales the colour's alpha instead of replacing it, and always starts from the stored
        // colour, so repeated calls don't compound: colour alpha 128 with sticker alpha 128 gives
        // 128 * 128 / 255 = 64.
        textPaint.setAlpha(Color.alpha(properties.getTextColor()) * alpha / 255);
        super.setAlpha(alpha);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.save();
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * The text drawn alone on a transparent bitmap of the sticker's size.
     */
    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(bitmap));
        return bitmap;
    }
}
