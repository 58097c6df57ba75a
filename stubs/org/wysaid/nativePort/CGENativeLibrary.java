/*
 * Stand-in for org.wysaid.nativePort.CGENativeLibrary of android-gpuimage-plus (wysaid), whose
 * native image-filter renderer is not served here. Only the members the app calls are present.
 * Filter calls hand back a NEW bitmap of the input's size. They do not run the native renderer:
 * of the filter config language only these commands are applied, with the Android canvas:
 *   "@adjust brightness B", "@adjust contrast C", "@adjust saturation S", "@adjust exposure E",
 *   "@adjust hue DEGREES", "@adjust whitebalance TEMPERATURE TINT",
 *   "@vignette START END" and "@blend MODE TEXTURE_NAME PERCENT"
 *   (MODE one of mix, multiply, screen, overlay, darken, lighten, add; the texture is loaded
 *   through the LoadImageCallback).
 * Every other command is skipped, so an unknown config gives an unchanged copy.
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Static entry points of the image-filter library: the texture loader and one-shot filtering of a
 * bitmap with a config string.
 */
public class CGENativeLibrary {

    /**
     * Supplies the texture images that filter configs name, and takes them back when done.
     */
    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    private static LoadImageCallback loadImageCallback;
    private static Object loadImageArg;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        loadImageArg = arg;
    }

    /**
     * Filters bmp with config and mixes the result with the input by intensity (0 = input,
     * 1 = full effect). The input is left untouched; the result is a new bitmap of the same size.
     */
    public static Bitmap filterImage_MultipleEffects(Bitmap bmp, String config, float intensity) {
        if (bmp == null) {
            return null;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap filtered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(filtered);
        canvas.drawBitmap(bmp, 0, 0, null);
        if (config == null || config.trim().isEmpty() || intensity <= 0f) {
            return filtered;
        }

        ColorMatrix pending = new ColorMatrix();
        boolean hasPending = false;
        for (String command : config.split("@")) {
            String[] parts = command.trim().split("\\s+");
            if (parts.length == 0 || parts[0].isEmpty()) {
                continue;
            }
            try {
                if (parts[0].equalsIgnoreCase("adjust") && parts.length >= 3) {
                    ColorMatrix m = adjustMatrix(parts);
                    if (m != null) {
                        pending.postConcat(m);
                        hasPending = true;
                    }
                } else if (parts[0].equalsIgnoreCase("vignette") && parts.length >= 3) {
                    if (hasPending) {
                        applyMatrix(filtered, pending);
                        pending.reset();
                        hasPending = false;
                    }
                    vignette(filtered, Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
                } else if (parts[0].equalsIgnoreCase("blend") && parts.length >= 3) {
                    if (hasPending) {
                        applyMatrix(filtered, pending);
                        pending.reset();
                        hasPending = false;
                    }
                    float percent = parts.length >= 4 ? Float.parseFloat(parts[3]) : 100f;
                    blend(filtered, parts[1], parts[2], percent / 100f);
                }
            } catch (NumberFormatException ignored) {
                // A command with unreadable numbers is skipped like an unknown one.
            }
        }
        if (hasPending) {
            applyMatrix(filtered, pending);
        }

        if (intensity >= 1f) {
            return filtered;
        }
        // Mix: the input at the bottom, the full effect over it at the given opacity.
        Bitmap mixed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mixCanvas = new Canvas(mixed);
        mixCanvas.drawBitmap(bmp, 0, 0, null);
        Paint paint = new Paint();
        paint.setAlpha(Math.round(255 * intensity));
        mixCanvas.drawBitmap(filtered, 0, 0, paint);
        filtered.recycle();
        return mixed;
    }

    private static ColorMatrix adjustMatrix(String[] parts) {
        String name = parts[1].toLowerCase();
        float v = Float.parseFloat(parts[2]);
        ColorMatrix m = new ColorMatrix();
        switch (name) {
            case "brightness": {
                float o = v * 255f;
                m.set(new float[]{1, 0, 0, 0, o, 0, 1, 0, 0, o, 0, 0, 1, 0, o, 0, 0, 0, 1, 0});
                return m;
            }
            case "contrast": {
                float o = 128f * (1f - v);
                m.set(new float[]{v, 0, 0, 0, o, 0, v, 0, 0, o, 0, 0, v, 0, o, 0, 0, 0, 1, 0});
                return m;
            }
            case "saturation":
                m.setSaturation(v);
                return m;
            case "exposure": {
                float s = (float) Math.pow(2.0, v);
                m.setScale(s, s, s, 1f);
                return m;
            }
            case "hue": {
                // Rotation of the hue around the luminance axis, v in degrees.
                double a = Math.toRadians(v);
                float c = (float) Math.cos(a);
                float s = (float) Math.sin(a);
                float lr = 0.213f, lg = 0.715f, lb = 0.072f;
                m.set(new float[]{
                        lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0, 0,
                        lr - c * lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb - c * lb - s * 0.283f, 0, 0,
                        lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                        0, 0, 0, 1, 0});
                return m;
            }
            case "whitebalance": {
                // Positive temperature warms (more red, less blue); positive tint adds magenta.
                float tint = parts.length >= 4 ? Float.parseFloat(parts[3]) : 0f;
                m.setScale(1f + 0.2f * v, 1f - 0.2f * tint, 1f - 0.2f * v, 1f);
                return m;
            }
            default:
                return null;
        }
    }

    private static void applyMatrix(Bitmap target, ColorMatrix matrix) {
        Bitmap source = target.copy(Bitmap.Config.ARGB_8888, false);
        Canvas canvas = new Canvas(target);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        source.recycle();
    }

    /**
     * Darkens the edges: clear inside start and fully dark from end on, both as fractions of half
     * the image diagonal.
     */
    private static void vignette(Bitmap target, float start, float end) {
        int w = target.getWidth();
        int h = target.getHeight();
        float radius = (float) Math.sqrt(w * w + h * h) / 2f;
        if (radius <= 0f) {
            return;
        }
        float s = Math.max(0f, Math.min(start, 1f));
        float e = Math.max(s + 0.01f, Math.min(end, 1f));
        Paint paint = new Paint();
        paint.setShader(new RadialGradient(w / 2f, h / 2f, radius,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK},
                new float[]{0f, s, e}, Shader.TileMode.CLAMP));
        new Canvas(target).drawRect(0, 0, w, h, paint);
    }

    private static void blend(Bitmap target, String mode, String textureName, float amount) {
        if (loadImageCallback == null) {
            return;
        }
        Bitmap texture = loadImageCallback.loadImage(textureName, loadImageArg);
        if (texture == null) {
            return;
        }
        int w = target.getWidth();
        int h = target.getHeight();
        // The texture is blended at full strength onto a copy, and the copy is laid over the
        // target at the given amount.
        Bitmap blended = target.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(xferMode(mode)));
        new Canvas(blended).drawBitmap(texture, new Rect(0, 0, texture.getWidth(), texture.getHeight()),
                new Rect(0, 0, w, h), paint);
        Paint mix = new Paint();
        mix.setAlpha(Math.round(255 * Math.max(0f, Math.min(amount, 1f))));
        new Canvas(target).drawBitmap(blended, 0, 0, mix);
        blended.recycle();
        loadImageCallback.loadImageOK(texture, loadImageArg);
    }

    private static PorterDuff.Mode xferMode(String mode) {
        switch (mode.toLowerCase()) {
            case "multiply":
                return PorterDuff.Mode.MULTIPLY;
            case "screen":
                return PorterDuff.Mode.SCREEN;
            case "overlay":
                return PorterDuff.Mode.OVERLAY;
            case "darken":
                return PorterDuff.Mode.DARKEN;
            case "lighten":
                return PorterDuff.Mode.LIGHTEN;
            case "add":
                return PorterDuff.Mode.ADD;
            default:
                return PorterDuff.Mode.SRC_OVER;
        }
    }
}
