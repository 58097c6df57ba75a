package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.filters;

import android.graphics.Bitmap;

import org.wysaid.nativePort.CGENativeLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter and overlay presets (display name and filter config) and helpers that render them.
 * Overlay configs blend a texture that the filter library loads by asset name through the
 * activity's load-image callback (files under assets/overlay/).
 */
public class FilterUtils {

    /**
     * A preset: an empty name shows no label, an empty config means no effect.
     */
    public static class FilterBean {
        private final String name;
        private final String config;

        public FilterBean(String name, String config) {
            this.name = name;
            this.config = config;
        }

        public String getName() {
            return name;
        }

        public String getConfig() {
            return config;
        }
    }

    public static final FilterBean[] FILTERS = new FilterBean[]{
            new FilterBean("Original", ""),
            new FilterBean("Mono", "@adjust saturation 0"),
            new FilterBean("Noir", "@adjust saturation 0 @adjust contrast 1.4"),
            new FilterBean("Vivid", "@adjust saturation 1.5 @adjust contrast 1.1"),
            new FilterBean("Warm", "@adjust whitebalance 0.5 0"),
            new FilterBean("Cool", "@adjust whitebalance -0.5 0"),
            new FilterBean("Bright", "@adjust brightness 0.12 @adjust contrast 1.05"),
            new FilterBean("Fade", "@adjust contrast 0.75 @adjust brightness 0.08 @adjust saturation 0.8"),
            new FilterBean("Dramatic", "@adjust contrast 1.35 @adjust saturation 0.85 @vignette 0.4 1"),
            new FilterBean("Sepia", "@adjust saturation 0 @adjust whitebalance 0.6 0.1"),
            new FilterBean("Rose", "@adjust whitebalance 0.1 0.5"),
            new FilterBean("Shift", "@adjust hue 30"),
            new FilterBean("Dusk", "@adjust exposure -0.4 @adjust whitebalance -0.2 0.2"),
            new FilterBean("Glow", "@adjust exposure 0.4 @adjust contrast 0.9"),
    };

    public static final FilterBean[] OVERLAYS = new FilterBean[]{
            new FilterBean("None", ""),
            new FilterBean("Light", "@blend screen overlay/light_leak.jpg 100"),
            new FilterBean("Sunset", "@blend overlay overlay/sunset.jpg 100"),
            new FilterBean("Shade", "@blend multiply overlay/shade.jpg 100"),
            new FilterBean("Rainbow", "@blend screen overlay/rainbow.jpg 100"),
            new FilterBean("Grain", "@blend overlay overlay/grain.jpg 100"),
    };

    /**
     * One preview per FILTERS entry, in the same order.
     */
    public static List<Bitmap> getFilterBitmaps(Bitmap thumbnail) {
        return render(thumbnail, FILTERS);
    }

    /**
     * One preview per OVERLAYS entry, in the same order.
     */
    public static List<Bitmap> getOverlayBitmaps(Bitmap thumbnail) {
        return render(thumbnail, OVERLAYS);
    }

    /**
     * A new bitmap: the input with the config at full strength.
     */
    public static Bitmap applyFilter(Bitmap bitmap, String config) {
        return CGENativeLibrary.filterImage_MultipleEffects(bitmap, config, 1.0f);
    }

    private static List<Bitmap> render(Bitmap thumbnail, FilterBean[] presets) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (FilterBean preset : presets) {
            bitmaps.add(applyFilter(thumbnail, preset.getConfig()));
        }
        return bitmaps;
    }
}
