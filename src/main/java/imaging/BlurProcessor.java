package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Puts a blurred copy of a bitmap into an ImageView. The bitmap is first shrunk so its longer side
 * is at most 400 px, then blurred with three box-blur passes of the given radius (1 to 25 px of the
 * shrunk copy), which comes close to a gaussian blur. With async the work runs on a background
 * thread and the result is set on the main thread.
 * <pre>
 * BlurProcessor blur = BlurProcessor.with(context);
 * blur.load(bitmap);
 * blur.radius(10);
 * blur.async(true);
 * blur.into(imageView);
 * </pre>
 */
public class BlurProcessor {

    private static final int MAX_SIDE = 400;
    private static final int PASSES = 3;

    private Bitmap source;
    private float radius = 10f;
    private boolean async;

    private BlurProcessor() {
    }

    public static BlurProcessor with(Context context) {
        return new BlurProcessor();
    }

    public BlurProcessor load(Bitmap bitmap) {
        this.source = bitmap;
        return this;
    }

    /**
     * Blur radius, kept within 1..25.
     */
    public BlurProcessor radius(float radius) {
        this.radius = Math.max(1f, Math.min(25f, radius));
        return this;
    }

    public BlurProcessor async(boolean async) {
        this.async = async;
        return this;
    }

    /**
     * Blurs the loaded bitmap and shows it in the view. Nothing happens when no bitmap was loaded.
     */
    public void into(final ImageView imageView) {
        final Bitmap bitmap = source;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        final int r = Math.round(radius);
        if (!async) {
            imageView.setImageBitmap(blur(bitmap, r));
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Bitmap blurred = blur(bitmap, r);
            mainHandler.post(() -> imageView.setImageBitmap(blurred));
        }).start();
    }

    /**
     * Returns a new, blurred and shrunk copy of the bitmap.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
        int sw = Math.max(1, Math.round(w * scale));
        int sh = Math.max(1, Math.round(h * scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, sw, sh, true);
        int[] pixels = new int[sw * sh];
        int[] buffer = new int[sw * sh];
        small.getPixels(pixels, 0, sw, 0, 0, sw, sh);
        for (int i = 0; i < PASSES; i++) {
            // Each pass blurs the rows and writes them transposed, so two passes cover both axes.
            boxBlurTransposed(pixels, buffer, sw, sh, radius);
            boxBlurTransposed(buffer, pixels, sh, sw, radius);
        }
        Bitmap out = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, sw, 0, 0, sw, sh);
        if (small != bitmap) {
            small.recycle();
        }
        return out;
    }

    /**
     * Averages each pixel with the radius pixels on both sides of its row (edges repeat) and writes
     * the result transposed: in is w x h, out is h x w.
     */
    private static void boxBlurTransposed(int[] in, int[] out, int w, int h, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int leaving = in[row + Math.max(x - radius, 0)];
                int entering = in[row + Math.min(x + radius + 1, w - 1)];
                sa += (entering >>> 24) - (leaving >>> 24);
                sr += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                sg += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                sb += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
