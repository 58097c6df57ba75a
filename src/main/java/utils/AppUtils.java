package utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App-wide helpers: network state, view effects, cache of the more-apps list and the creation
 * folder's paths.
 */
public class AppUtils {

    private static final String CACHE_PREFS = "app_cache";
    private static final String KEY_MORE_APPS = "more_apps_json";
    private static final String KEY_FETCH_TIME = "more_apps_time";
    /**
     * How long a cached more-apps list stays fresh.
     */
    private static final long CACHE_TTL = 24 * 60 * 60 * 1000L;

    /**
     * Set once the more-apps list of this run came from the server rather than the cache.
     */
    public static boolean fetchedFromServer = false;

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(getActiveNetworkInfo(context));
    }

    /**
     * Shrinks the view a little and lets it spring back, as feedback for a tap.
     */
    public static void animateClick(View view) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(80).start()).start();
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Called before list work; there is nothing to set up beforehand.
     */
    public static void prepare() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static long getSavedTimestamp(Context context) {
        return context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getLong(KEY_FETCH_TIME, 0);
    }

    /**
     * True when nothing was saved yet or the save is older than the cache lifetime.
     */
    public static boolean isStale(long timestamp) {
        return timestamp == 0 || System.currentTimeMillis() - timestamp > CACHE_TTL;
    }

    public static String getSavedMoreAppsJson(Context context) {
        return context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getString(KEY_MORE_APPS, "");
    }

    public static void saveMoreAppsJson(Context context, String json) {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().putString(KEY_MORE_APPS, json).apply();
    }

    public static void saveFetchTimestamp(Context context) {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_FETCH_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * The creations folder (DCIM/MVMasterVidz), ending with a separator.
     */
    public static String getCreationPath(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MVMasterVidz");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * A new, unused video file name in the creations folder.
     */
    public static String getSavePath(Context context) {
        return getCreationPath(context) + "Video_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * The render screen's name for a new video file in the creations folder (see getSavePath).
     */
    public static String getOutputPath(Context context) {
        return getSavePath(context);
    }

    public static void copyFile(String src, String dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copyStream(in, out);
        }
    }

    /**
     * Writes everything left in the input to the output; closes neither.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Lets the media scanner index the file so it shows in the gallery.
     */
    public static void refreshGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    private static final String KEY_SONGS = "songs_json";
    private static final String KEY_SONGS_TIME = "songs_time";

    /**
     * When the online song list was last saved; 0 when it never was.
     */
    public static long getSongsUpdateTime(Context context) {
        return context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getLong(KEY_SONGS_TIME, 0);
    }

    /**
     * The saved online song list response, or "" when none was saved.
     */
    public static String getCachedSongs(Context context) {
        return context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getString(KEY_SONGS, "");
    }

    public static void saveSongs(Context context, String json) {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SONGS, json).apply();
    }

    public static void markSongsUpdated(Context context) {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_SONGS_TIME, System.currentTimeMillis()).apply();
    }

    private static final String KEY_THEMES = "themes_json";
    private static final String KEY_THEMES_TIME = "themes_time";
    private static final String KEY_STICKERS = "stickers_json";
    private static final String KEY_STICKERS_TIME = "stickers_time";

    /**
     * The active network, or null when there is none.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }

    /**
     * Keeps the theme store's list response.
     */
    public static void saveThemes(Context context, String json) {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().putString(KEY_THEMES, json).apply();
    }

    /**
     * Records when the theme store's list was last saved.
     */
    public static void markLoaded(Context context) {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_THEMES_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * The saved theme store response, or "" when none was saved.
     */
    public static String getCachedResponse(Context context) {
        return context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getString(KEY_THEMES, "");
    }

    /**
     * Keeps the sticker store's list response.
     */
    public static void saveStickerResponse(Context context, String json) {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().putString(KEY_STICKERS, json).apply();
    }

    /**
     * Records when the sticker store's list was last saved.
     */
    public static void saveLastStickerUpdate(Context context) {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_STICKERS_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * The saved sticker store response, or "" when none was saved.
     */
    public static String getStickerResponse(Context context) {
        return context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getString(KEY_STICKERS, "");
    }

    /**
     * When the sticker store's list was last saved; 0 when it never was.
     */
    public static long getLastStickerUpdate(Context context) {
        return context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getLong(KEY_STICKERS_TIME, 0);
    }

    /**
     * Thumbnails of the slideshow transitions, in the order of
     * MultipleImagesActivity.TRANSITIONS (fade, slide, wipe, circle, dissolve).
     */
    public static int[] themeImages = {
            com.tordevex.status.videomaker.R.drawable.transition_fade,
            com.tordevex.status.videomaker.R.drawable.transition_slide,
            com.tordevex.status.videomaker.R.drawable.transition_wipe,
            com.tordevex.status.videomaker.R.drawable.transition_circle,
            com.tordevex.status.videomaker.R.drawable.transition_dissolve
    };

    /**
     * The canonical form of a file path (links and "." / ".." resolved), or the path itself when
     * it cannot be resolved.
     */
    public static String resolvePath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return path;
        }
    }

    /**
     * Turns the bitmap upright by its EXIF orientation value (1 to 8, as ExifInterface gives it).
     * Returns the same bitmap for 1 (normal) or an unknown value, otherwise a new one.
     */
    public static android.graphics.Bitmap rotateBitmap(android.graphics.Bitmap bitmap, int orientation) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        switch (orientation) {
            case 2: // flip horizontal
                matrix.setScale(-1, 1);
                break;
            case 3: // rotate 180
                matrix.setRotate(180);
                break;
            case 4: // flip vertical
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case 5: // transpose
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case 6: // rotate 90
                matrix.setRotate(90);
                break;
            case 7: // transverse
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case 8: // rotate 270
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        return android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves the bitmap as a new PNG in MyApplication.tempImageDir (created when missing) and
     * returns its path, or null when it could not be written.
     */
    public static String saveBitmap(android.graphics.Bitmap bitmap) {
        return imaging.BitmapUtils.savePng(com.tordevex.status.videomaker.MyApplication.tempImageDir,
                "IMG_" + System.currentTimeMillis() + ".png", bitmap);
    }

    /**
     * The folder (created when missing) where the push service keeps the icon of the last
     * notification, notification.png. It is the app's own folder on external storage, or its
     * internal files folder when there is no external storage.
     */
    public static String getNotificationFolder(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "notification");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static AppUtils instance;

    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * The stickers placed on the video editors' preview, in the order they were added.
     */
    public static java.util.ArrayList<com.tordevex.status.videomaker.SlideShow.TextStrickers.StickerEntry> stickers = new java.util.ArrayList<>();
    /**
     * Position in stickers of the sticker added last.
     */
    public static int currentStickerIndex = -1;

    public static void clearStickers() {
        stickers.clear();
        currentStickerIndex = -1;
    }

    private static final String EDITOR_PREFS = "video_editor";

    /**
     * Records the path of the video just made, as the last one handed to the share screen.
     */
    public void saveLastShared(Context context, String videoPath) {
        context.getSharedPreferences(EDITOR_PREFS, Context.MODE_PRIVATE).edit().putString("last_shared", videoPath).apply();
    }

    /**
     * How often the theme store was opened before this time; each call counts one opening.
     */
    public int getParticleStoreCount(Context context) {
        return countOpening(context, "particle_store_opened");
    }

    /**
     * How often the sticker store was opened before this time; each call counts one opening.
     */
    public int getStickerStoreCount(Context context) {
        return countOpening(context, "sticker_store_opened");
    }

    private int countOpening(Context context, String key) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(EDITOR_PREFS, Context.MODE_PRIVATE);
        int count = prefs.getInt(key, 0);
        prefs.edit().putInt(key, count + 1).apply();
        return count;
    }

    /**
     * Deletes the listed files and empties the list.
     */
    public static void deleteRecentFiles(Context context, java.util.ArrayList<String> paths) {
        for (String path : paths) {
            if (path != null) {
                new File(path).delete();
            }
        }
        paths.clear();
    }

    /**
     * Forgets the placed stickers and deletes the one-photo video's work files (snapshot, cut
     * audio, intermediate videos).
     */
    public static void cleanupTempFiles() {
        clearStickers();
        File workDir = com.tordevex.status.videomaker.MyApplication.workDir;
        if (workDir != null && workDir.isDirectory()) {
            for (File file : workDir.listFiles()) {
                com.tordevex.status.videomaker.MyApplication.deleteRecursive(file);
            }
        }
    }

    /**
     * The folder of the downloaded video templates, one sub-folder per template, created if
     * missing and ending with a separator. The template screens know it as getBaseDir.
     */
    public static String getBaseDir(Context context) {
        File dir = new File(context.getFilesDir(), "templates");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The folder of the template preview videos downloaded for sharing, created if missing and
     * ending with a separator. It lies under the app's FileProvider paths (files-path).
     */
    public static String getOutputDir(Context context) {
        File dir = new File(context.getFilesDir(), "shared");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The folder for cropped slot photos, created if missing and ending with a separator.
     */
    public static String getCropDir(Context context) {
        File dir = new File(context.getFilesDir(), "crop");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The last path segment of the URL without its query and extension, e.g. "love1" for
     * "http://host/templates/love1.zip?x=1". A template package unpacks into the folder of that
     * name, so it must equal sanitizeName of the template's folder name.
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        String name = getUrlFileName(url);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The last path segment of the URL without its query, e.g. "love1.zip" for
     * "http://host/templates/love1.zip?x=1"; null for a null URL.
     */
    public static String getUrlFileName(String url) {
        if (url == null) {
            return null;
        }
        String name = url;
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        end = name.indexOf('#');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * The name with every character other than letters, digits, '.', '_' and '-' removed (spaces
     * included), usable as a folder name.
     */
    public static String sanitizeName(String name) {
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "");
    }

    /**
     * Disables the view for one second, against double taps.
     */
    public static void disableView(View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 1000);
    }
}
