package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage permission check for saving edited photos.
 */
public class PermissionsUtils {

    public static final int REQUEST_STORAGE_PERMISSIONS = 101;

    /**
     * True when the storage permissions are granted. Otherwise asks for them and returns false;
     * the caller acts on the next attempt. From Android 10 on the photos are written to the app's
     * own folders, which need no permission, so this is always true there.
     */
    public static boolean checkPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        for (String permission : PermissionsConstant.storagePermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PermissionsConstant.storagePermissions, REQUEST_STORAGE_PERMISSIONS);
                return false;
            }
        }
        return true;
    }
}
