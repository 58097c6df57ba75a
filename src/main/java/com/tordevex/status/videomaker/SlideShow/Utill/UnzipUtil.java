package com.tordevex.status.videomaker.SlideShow.Utill;

import com.tordevex.status.videomaker.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import utils.AppUtils;

/**
 * Extracts theme, sticker and template packages.
 */
public class UnzipUtil {

    /**
     * Extracts the zip file into destDir (created if missing). Failures are thrown as an
     * IOError, which the callers catch.
     */
    public static void unzip(String zipPath, String destDir) {
        try (InputStream in = new FileInputStream(zipPath)) {
            unzip(in, destDir);
        } catch (IOException e) {
            throw new IOError(e);
        }
    }

    /**
     * Extracts the zip stream into destDir (created if missing) and closes the stream. An entry
     * that would land outside destDir fails the extraction. When the extraction fails and destDir
     * did not exist before, the partly filled folder is removed. A stream that holds no zip entry
     * (not a zip archive) fails too.
     */
    public static void unzip(InputStream inputStream, String destDir) throws IOException {
        File dest = new File(destDir);
        boolean existed = dest.exists();
        try (ZipInputStream zip = new ZipInputStream(inputStream)) {
            dest.mkdirs();
            String base = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            boolean any = false;
            while ((entry = zip.getNextEntry()) != null) {
                any = true;
                File target = new File(dest, entry.getName());
                if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        AppUtils.copyStream(zip, out);
                    }
                }
                zip.closeEntry();
            }
            if (!any) {
                throw new IOException("No zip entries");
            }
        } catch (IOException e) {
            if (!existed) {
                MyApplication.deleteRecursive(dest);
            }
            throw e;
        }
    }
}
