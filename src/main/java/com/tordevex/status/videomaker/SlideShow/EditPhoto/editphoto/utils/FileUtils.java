/*
 * Manages app folders and writes bitmaps to image files. getOrCreateDirectory resolves a named
 * folder under MyApplication.tempDir. saveBitmap writes into a "Photo" folder under
 * MyApplication.appCacheDir. It takes the file type from MyApplication.imageFormat and the quality
 * from MyApplication.outputName, so both shared settings must be set before it is called.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.tordevex.status.videomaker.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    public static File getOrCreateDirectory(String name) {
        File file = new File(MyApplication.tempDir, name);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders. Its result is not checked, so the
            // returned File may not exist on disk.
            file.mkdirs();
        }
        return file;
    }

    public static File saveBitmap(Bitmap bmp) {

        File pictureFile = null;
        File rootFile = Environment.getExternalStorageDirectory();

        File mainFolder = MyApplication.appCacheDir;

        if (!mainFolder.exists()) {

            mainFolder.mkdirs();

        }

        File subFile = new File(mainFolder.getAbsolutePath(), "Photo");

        if (!subFile.exists()) {

            subFile.mkdirs();

        }

        // Names are stamped to the second, so two saves in the same second get the same name and
        // the later one replaces the earlier file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.ENGLISH);

        Date date = new Date();

        String imageName;

        // Only ".JPG", in any letter case, gives a .jpg name. Every other format value gives .png,
        // and the same test picks the compress format below.
        if (MyApplication.imageFormat.equalsIgnoreCase(".JPG")) {

            imageName = "ediitor_" + dateFormat.format(date) + ".jpg";

        } else {

            imageName = "ediitor_" + dateFormat.format(date) + ".png";

        }

        pictureFile = new File(subFile.getPath()
                + File.separator + imageName);

        // When there is no external storage root, null is returned before any image file is
        // opened, although the folders above may already have been created.
        if (rootFile == null) {
            Log.d("FileUtils", "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);

            if (MyApplication.imageFormat.equalsIgnoreCase(".JPG")) {

                // The quality is 90 for "Regular" and 70 for "Low". Any other output name,
                // including an unknown one, gets 100.
                if (MyApplication.outputName.equalsIgnoreCase("Regular")) {

                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                } else if (MyApplication.outputName.equalsIgnoreCase("Low")) {

                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);

                } else {

                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                }

            } else {

                // PNG is lossless, so Bitmap.compress ignores the quality number in this branch.
                if (MyApplication.outputName.equalsIgnoreCase("Regular")) {

                    bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);

                } else if (MyApplication.outputName
                        .equalsIgnoreCase("Low")) {

                    bmp.compress(Bitmap.CompressFormat.PNG, 70, fos);

                } else {

                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

                }

            }

            fos.close();

        } catch (FileNotFoundException e) {

            Log.d("FileUtils", "File not found: " + e.getMessage());

        } catch (IOException e) {

            Log.d("FileUtils", "Error accessing file: " + e.getMessage());

        }

        return pictureFile;

    }
}
