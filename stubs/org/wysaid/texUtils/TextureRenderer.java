/*
 * Stand-in for org.wysaid.texUtils.TextureRenderer of android-gpuimage-plus (wysaid), which is not
 * served here. Only the Viewport holder that the app reads is present.
 */
package org.wysaid.texUtils;

/**
 * Holds the nested Viewport type of the image renderer.
 */
public class TextureRenderer {

    /**
     * The rectangle, in view pixels, that the rendered image occupies inside its view.
     */
    public static class Viewport {
        public int x;
        public int y;
        public int width;
        public int height;

        public Viewport(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
