package model;

/**
 * One row of the particle (theme) store: a theme offered for download, or an "ad" row. The
 * fields come from the store's list response (title, thumbnail, assets, assets_size).
 */
public class ParticleItem {

    /**
     * The name the downloaded zip is saved under: the last part of the download URL's path.
     */
    public String fileName;
    private String name;
    private String thumbUrl;
    private String downloadUrl;
    private int size;
    /**
     * "data" for a theme, "ad" for an ad row.
     */
    private String type;

    public ParticleItem() {
    }

    public ParticleItem(String title, String thumbnail, String assets, int assetsSize) {
        this.name = title;
        this.thumbUrl = thumbnail;
        this.downloadUrl = assets;
        this.size = assetsSize;
        this.fileName = utils.AppUtils.getUrlFileName(assets);
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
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
