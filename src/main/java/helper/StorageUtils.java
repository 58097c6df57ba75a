package helper;

import com.tordevex.status.videomaker.SlideShow.Utill.UnzipUtil;

/**
 * Puts downloaded template packages in place.
 */
public class StorageUtils {

    /**
     * Unpacks the downloaded package srcFile into the folder destDir (created if missing), where
     * the template screens find its files. The package itself is left for the caller to delete.
     * A failure is thrown as an IOError.
     */
    public static void moveFile(String srcFile, String destDir) {
        UnzipUtil.unzip(srcFile, destDir);
    }
}
