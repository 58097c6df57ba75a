package model;

/**
 * One row of the online music list: a song from the server, or an ad placeholder.
 */
public class SongItem {

    public String title;
    /**
     * Download address of the mp3.
     */
    public String url;
    /**
     * File size in bytes.
     */
    public int size;
    public String duration;
    /**
     * "audio" for a song, "ad" for an ad row.
     */
    public String type;

    public String getType() {
        return type;
    }
}
