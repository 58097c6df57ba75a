/*
 * getPath checks the scheme, then, for document Uris, picks by authority either a direct path or a
 * Uri and selection to query. queryDataColumn reads the _data column from that query, and
 * copyToCache is the fallback when no readable path comes back. Every failure reaches the caller
 * as a URISyntaxException.
 */
package com.tordevex.status.videomaker.SlideShow.Utill;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

import utils.AppUtils;

/**
 * Turns a picked content or file Uri into a file path that ffmpeg and MediaPlayer can open.
 */
public class UriUtils {

    /**
     * A file Uri gives its own path. A document or MediaStore Uri gives the file the media
     * provider records for it. When the provider records no readable file, the content is copied
     * into the app's cache and that copy's path is returned.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        // A null Uri gives the message text "null".
        if (uri == null || uri.getScheme() == null) {
            throw new URISyntaxException(String.valueOf(uri), "No scheme");
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Only file and content schemes go further; an http Uri, for example, fails here.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            throw new URISyntaxException(uri.toString(), "Unsupported scheme");
        }
        String selection = null;
        String[] selectionArgs = null;
        Uri queryUri = uri;
        // A content Uri that is not a document skips this block and is queried as it is, with no
        // selection.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg", giving the external
                // storage folder plus "/DCIM/a.jpg"; any other volume falls through to the query
                // on the original Uri.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the path itself: "raw:/sdcard/Download/x.mp3" gives
                // "/sdcard/Download/x.mp3".
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    queryUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                } catch (NumberFormatException e) {
                    queryUri = uri;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // "image:1234" queries the images table for _id 1234; an unknown type keeps the
                // document Uri but still applies the _id selection.
                String[] split = docId.split(":");
                if ("image".equals(split[0])) {
                    queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                // An id with no colon is used whole.
                selectionArgs = new String[]{split.length > 1 ? split[1] : split[0]};
            }
        }
        String path = queryDataColumn(context, queryUri, selection, selectionArgs);
        // The recorded path is returned only when it is non-empty and readable now; otherwise the
        // content is copied.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // The resource block closes the cursor; a null cursor or an empty result gives null, and
        // any exception from the provider is printed and treated the same way.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("_data");
                // getColumnIndex returns -1 when the provider has no _data column.
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) throws URISyntaxException {
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // The name comes from the Uri's hash, so picking the same Uri again overwrites the same
        // cache file; the copy has no extension.
        File out = new File(dir, "picked_" + Integer.toHexString(uri.toString().hashCode()));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // openInputStream returning null is reported as "Cannot open" and rethrown unchanged
            // by the next catch rather than wrapped.
            if (in == null) {
                throw new URISyntaxException(uri.toString(), "Cannot open");
            }
            AppUtils.copyStream(in, os);
        } catch (URISyntaxException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a missing file, is wrapped with its message.
            throw new URISyntaxException(uri.toString(), "Cannot read: " + e.getMessage());
        }
        return out.getAbsolutePath();
    }
}
