package com.tordevex.status.videomaker.SlideShow.Utill;

/**
 * Folders of the app's downloaded and generated content.
 */
public class StorageUtil {

    /**
     * The folder of downloaded online music, created if missing, ending with a separator (callers
     * append a file name to it directly). It is the app's one download folder, which the stores
     * also use for their zips until they are unpacked.
     */
    public static String getDirectory(android.content.Context context) {
        java.io.File dir = new java.io.File(context.getFilesDir(), "download");
        dir.mkdirs();
        return dir.getAbsolutePath() + java.io.File.separator;
    }

    /**
     * The themes (particle packs): one sub-folder per theme, named after its title without
     * spaces, holding thumb.png and the frames d1.png, d2.png, ... Created if missing; ending
     * with a separator (some callers append a name directly).
     */
    public static String getStorageDir(android.content.Context context) {
        return getThemeDirectory(context) + java.io.File.separator;
    }

    /**
     * The theme folder (see getStorageDir), created if missing, without a trailing separator.
     */
    public static String getThemeDirectory(android.content.Context context) {
        java.io.File dir = new java.io.File(context.getFilesDir(), "theme");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The sticker packs: one sub-folder per pack, named after its title without spaces, holding
     * thumb.png and the sticker images. Created if missing; no trailing separator.
     */
    public static String getStickerDirectory(android.content.Context context) {
        java.io.File dir = new java.io.File(context.getFilesDir(), "sticker");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The sticker folder, ending with a separator; downloaded sticker packs are unpacked here.
     */
    public static String getOutputDir(android.content.Context context) {
        return getStickerDirectory(context) + java.io.File.separator;
    }

    /**
     * The frame pattern (folder/d%d.png) of the theme used by the last video render.
     */
    public static String themeFramePath;
    /**
     * "Selected" while a theme is chosen in the one-photo video screen, "None" after the None
     * tile; with "None" the export uses the default overlay.
     */
    public static String selectionState = "Selected";
    /**
     * False once the None tile was chosen in the one-photo video screen.
     */
    public static boolean hasSelection = true;

    /**
     * A new .mp4 path in the app's output folder, where the video editors write their result
     * before the share screen moves it to the creations folder. Created if missing.
     */
    public static String getOutputVideoPath(android.content.Context context) {
        java.io.File dir = new java.io.File(context.getFilesDir(), "output");
        dir.mkdirs();
        return new java.io.File(dir, "Video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /**
     * The image ffmpeg loops over the video when no theme is chosen: overlay.png from the assets,
     * copied into the app's cache folder the first time.
     */
    public static String getDefaultThemePath(android.content.Context context) {
        java.io.File file = new java.io.File(com.tordevex.status.videomaker.MyApplication.appCacheDir, "overlay.png");
        if (!file.exists()) {
            try (java.io.InputStream in = context.getAssets().open("overlay.png");
                 java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                utils.AppUtils.copyStream(in, out);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }
}
