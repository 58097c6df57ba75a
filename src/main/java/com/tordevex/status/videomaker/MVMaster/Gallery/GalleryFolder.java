/*
 * Holds one directory's absolute path together with the image items found directly inside it.
 */
package com.tordevex.status.videomaker.MVMaster.Gallery;

import java.util.ArrayList;

public class GalleryFolder {

    String folderPath;
    /**
     * Replaced as a whole through setPhotos, never appended in place.
     */
    ArrayList<PhotoItem> photos;

    public String getFolderPath() {
        return folderPath;
    }

    public ArrayList<PhotoItem> getPhotos() {
        return photos;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setPhotos(ArrayList<PhotoItem> photos) {
        this.photos = photos;
    }
}
