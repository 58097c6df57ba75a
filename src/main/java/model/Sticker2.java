package model;

/**
 * One row of the sticker store: a sticker pack offered for download, or an "ad" row. The fields
 * come from the store's list response (title, thumbnail, assets, assets_size).
 */
public class Sticker2 {

    /**
     * The pack's title, shown on its card; the downloaded zip is saved under it too.
     */
    public String name;
    private String thumb;
    private String downloadUrl;
    private int size;
    /**
     * "data" for a sticker pack, "ad" for an ad row.
     */
    private String type;

    public Sticker2() {
    }

    public Sticker2(String title, String thumbnail, String assets, int assetsSize) {
        this.name = title;
        this.thumb = thumbnail;
        this.downloadUrl = assets;
        this.size = assetsSize;
    }

    /**
     * The pack's folder name before spaces are removed: its title.
     */
    public String getFolderName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * The zip's length in bytes, as the store reports it.
     */
    public int getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
