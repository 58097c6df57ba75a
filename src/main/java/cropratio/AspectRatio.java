package cropratio;

/**
 * A crop frame's width-to-height ratio, kept as the two whole numbers it was given (16 and 9 for
 * 16:9, not reduced).
 */
public class AspectRatio {

    private final int width;
    private final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
