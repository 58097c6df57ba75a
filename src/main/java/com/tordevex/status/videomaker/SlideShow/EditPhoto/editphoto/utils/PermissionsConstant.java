/*
 * Holds the storage permission names to request, as one array.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils;

public class PermissionsConstant {
    public static final String

            storagePermissions[] = {
            "android.permission.WRITE_EXTERNAL_STORAGE",

    };
}
