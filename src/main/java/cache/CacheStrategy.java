package cache;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Glide disk-cache choices of the app.
 */
public final class CacheStrategy {

    /**
     * For thumbnails of files that are rewritten under the same name (the cropped image0.png,
     * image1.png, ...): nothing is cached on disk, so a thumbnail never shows an earlier file.
     */
    public static final DiskCacheStrategy THUMBNAIL = DiskCacheStrategy.NONE;

    private CacheStrategy() {
    }
}
