/*
 * Decodes a Bitmap from a file in the app's assets. It returns null and logs the error when the
 * asset cannot be opened or read.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    private static String TAG = "AssetUtils";

    public static Bitmap loadAssetBitmap(Context context, String file) {
        AssetManager assets = context.getAssets();
        // Try-with-resources closes the stream on every path, including when decoding throws.
        try (InputStream in = assets.open(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

}
