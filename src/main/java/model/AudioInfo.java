package model;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

/**
 * A chosen music track: its title and the path of its file. Passed between screens wrapped with
 * Parcels.
 */
@Parcel
public class AudioInfo {

    String title;
    String path;

    @ParcelConstructor
    public AudioInfo(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
