package db;

/**
 * Told which frame of a frame list was tapped (0 is "no frame").
 */
public interface FrameCallback {
    void onFrameSelected(int position);
}
