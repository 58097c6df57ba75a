package model;

/**
 * The music track the user picked for the current video.
 */
public class MediaListener {

    /**
     * Full file path of the track.
     */
    public String path;
    /**
     * The track's file path as the media store reports it (same as path where set).
     */
    public String data;
    public String displayName;
    public String title;
    /**
     * Length in milliseconds; 0 or less when not known yet.
     */
    public long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
