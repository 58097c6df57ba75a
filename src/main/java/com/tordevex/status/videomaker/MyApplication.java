/*
 * Application object created before any activity. onCreate starts Firebase, Mobile Ads and the
 * app-open ad manager, publishes the instance, creates working folders and sets up OneSignal.
 * App-wide settings, folders and selection lists live in static fields, and gallery and
 * picked-image state live on the instance reached through getInstance. loadGalleryImages groups
 * device images by MediaStore bucket, and resetGallery empties the picked-image state and reloads.
 */
package com.tordevex.status.videomaker;

import android.app.Application;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;
import com.tordevex.status.videomaker.Common.Ads.AppOpenManager;
import com.tordevex.status.videomaker.MVMaster.Gallery.PhotoItem;
import com.onesignal.OneSignal;

import model.MediaListener;

import music.StorageUtils.TaskItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import model.CategoryCard;
import model.MoreAppItem;
import notification.OneSignalConfig;

public class MyApplication extends Application {

    public static int maxWidth = 1000;
    public static int maxHeight = 1000;
    public static int frameRate = 8;
    /**
     * deleteRecursive adds each deleted entry's size here, and nothing in this class resets it.
     */
    public static long deletedBytes = 0;
    public static String sharedText;
    public static String apiToken;
    public static int gridColumns = 6;
    public static File appCacheDir, tempDir, tempAudioDir,
            tempImageDir, selectedImageDir,
            croppedTempDir, systemLogDir, tempVideoDir;
    /**
     * Work folder of the one-photo video (snapshot, cut audio, .lastvideos) and the folder its
     * default music is copied to.
     */
    public static File workDir, musicDir;
    /**
     * Side in pixels of the one-photo video's square snapshot and frame, and of its preview
     * picture.
     */
    public static int videoSize = 1000;
    public static int imageSize = 1000;
    public static ArrayList<CategoryCard> themeItems = new ArrayList<>();
    public static int pendingCount = 0;
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static ArrayList<String> deletedPaths = new ArrayList<>();
    public static ArrayList<String> pendingPaths = new ArrayList<>();
    public static String baseUrl;
    public static ArrayList<MoreAppItem> moreApps = new ArrayList<>();
    public static ArrayList<MoreAppItem> firstGridApps = new ArrayList<>();
    public static ArrayList<MoreAppItem> secondGridApps = new ArrayList<>();
    public static ArrayList<MoreAppItem> fetchedMoreApps = new ArrayList<>();
    public static String defaultThemeName = "theme1";
    public static int adInterval = 4;
    public static ArrayList<TaskItem> taskList = new ArrayList<>();
    public static String pendingText = "";
    public static String outputName = "";
    /**
     * File type of photos saved by the photo editor: ".JPG" for JPEG, anything else for PNG.
     */
    public static String imageFormat = ".PNG";
    /**
     * Set partway through onCreate, so getInstance returns null until Firebase and ads have been
     * initialized.
     */
    private static MyApplication instance;
    /**
     * addSelectedImage and removeSelectedImage keep each PhotoItem's selectionCount equal to the
     * number of times it appears here. setSelectedImages swaps the list without adjusting any
     * counts.
     */
    private ArrayList<PhotoItem> selectedImages = new ArrayList<>();
    private MediaListener mediaListener;
    /**
     * Maps a MediaStore bucket id to the non-GIF images in that bucket. It is null before the
     * first load.
     */
    public HashMap<String, ArrayList<PhotoItem>> bucketImages;
    public ArrayList<PhotoItem> pendingImages = new ArrayList<>();
    /**
     * Bucket ids in the order they first appear in the query results, with no duplicates.
     */
    private ArrayList<String> bucketIds;
    public File videoOutputDir;
    public boolean isInitialized;
    public boolean isAdShown;
    public boolean isExporting;
    public boolean isListenerSet = false;
    public ArrayList<String> recentPaths = new ArrayList<>();


    /**
     * Empties the four shared selection fields together, setting the counter to 0 and clearing the
     * three path lists.
     */
    public static void resetSelection() {
        pendingCount = 0;
        selectedPaths.clear();
        deletedPaths.clear();
        pendingPaths.clear();
    }

    /**
     * Deletes depth-first, so a directory is emptied before its own delete is attempted. A null
     * argument counts as success and a missing file returns false. The result reflects only the
     * top-level delete, even if a child failed. For a folder holding files of 10 and 20 bytes,
     * deletedBytes grows by 10, then 20, then the folder's own reported length.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {

        boolean deleted = false;
        if (fileOrDirectory == null) {
            return true;
        }
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();
                if (children != null)
                    for (File child : children) {
                        deleteRecursive(child);
                    }
            }
            // The length is read before the delete, because a file that no longer exists reports
            // 0.
            deletedBytes += fileOrDirectory.length();
            deleted = fileOrDirectory.delete();
        }
        return deleted;
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * The completion listener is empty, so nothing waits for Mobile Ads to finish before startup
     * continues.
     */
    private void initAds() {

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        new AppOpenManager(this);
    }

    /**
     * The same item may be added more than once, and each add raises its selectionCount by one.
     */
    public void addSelectedImage(PhotoItem item) {
        this.selectedImages.add(item);
        item.selectionCount++;
    }

    /**
     * Clears the recent paths, the picked and pending images and the bucket map, then queries
     * MediaStore again so the buckets reflect the current device contents.
     */
    public void resetGallery() {
        recentPaths.clear();
        bucketImages = null;
        getSelectedImages().clear();
        getPendingImages().clear();
        System.gc();
        loadGalleryImages();
    }

    /**
     * Walks every external image row, ordered by bucket display name in descending order. Each
     * non-GIF path becomes a PhotoItem tagged with its folder name and is appended to its bucket's
     * list. For example, two images in bucket "7" produce bucketImages.get("7") holding both, in
     * cursor order. The ".gif" check is case-sensitive.
     */
    public void loadGalleryImages() {

        bucketIds = new ArrayList<>();
        bucketImages = new HashMap<>();
        String[] columns = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN};

        String orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC";

        Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, orderBy);

        if (imagecursor.moveToFirst()) {
            int bucketNameColumn = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            // Called once, with the first row's bucket id, before the loop starts.
            onBucketChanged(imagecursor.getString(bucketIdColumn));
            do {
                PhotoItem item = new PhotoItem();
                item.path = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (!item.path.endsWith(".gif")) {
                    String name = imagecursor.getString(bucketNameColumn);
                    String bucketId = imagecursor.getString(bucketIdColumn);
                    if (!bucketIds.contains(bucketId)) {
                        bucketIds.add(bucketId);
                    }
                    ArrayList<PhotoItem> imagePhotoArray = bucketImages.get(bucketId);
                    imagePhotoArray = imagePhotoArray == null ? new ArrayList<PhotoItem>() : imagePhotoArray;
                    item.folderName = name;
                    imagePhotoArray.add(item);
                    bucketImages.put(bucketId, imagePhotoArray);
                }
            } while (imagecursor.moveToNext());
        }
        imagecursor.close();
    }

    /**
     * Empty hook that does nothing here.
     */
    public void onBucketChanged(String bucket) {

    }

    public MediaListener getMediaListener() {
        return mediaListener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        // Registering a listener always resets isListenerSet to false.
        this.isListenerSet = false;
        this.mediaListener = mediaListener;
    }

    public ArrayList<PhotoItem> getSelectedImages() {
        return selectedImages;
    }

    public ArrayList<PhotoItem> getPendingImages() {
        return pendingImages;
    }

    public void setSelectedImages(ArrayList<PhotoItem> selectedImages) {
        this.selectedImages = selectedImages;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        initAds();
        instance = this;
        initDirectories();
        initOneSignal();
    }

    /**
     * Positions at or beyond the list size are ignored. A removed item's selectionCount drops by
     * one.
     */
    public void removeSelectedImage(int pos) {
        if (pos < selectedImages.size()) {
            PhotoItem item = selectedImages.remove(pos);
            item.selectionCount--;
        }
    }

    /**
     * The output folder lives under the public DCIM directory, and the rest live under the app
     * cache. mkdir creates only one level, so appCacheDir is created before tempDir. tempImageDir,
     * selectedImageDir, croppedTempDir and tempVideoDir are only defined here, not created. For
     * workDir and musicDir, mkdir simply returns false if they already exist.
     */
    private void initDirectories() {
        videoOutputDir = new File
                (Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DCIM), "MVMasterVidz");
        appCacheDir = new File(getBaseContext().getCacheDir(), "MVMasterVidz");
        tempDir = new File(appCacheDir, "Temp");
        tempAudioDir = new File(appCacheDir, "temp_audio");
        tempImageDir = new File(tempDir, "temp_image");
        selectedImageDir = new File(tempDir, "SelectedImage");
        croppedTempDir = new File(appCacheDir, "cropped_temp");
        systemLogDir = new File(appCacheDir, "system_log_5544op");
        tempVideoDir = new File(tempDir, "temp_video");
        workDir = new File(appCacheDir, "work");
        musicDir = new File(appCacheDir, "music");
        if (!videoOutputDir.exists()) {
            videoOutputDir.mkdir();
        }
        if (!appCacheDir.exists()) {
            appCacheDir.mkdir();
        }
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        if (!tempAudioDir.exists()) {
            tempAudioDir.mkdir();
        }

        if (!systemLogDir.exists()) {
            systemLogDir.mkdir();
        }
        workDir.mkdir();
        musicDir.mkdir();
    }

    private void initOneSignal() {
        // Enable verbose OneSignal logging
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.initWithContext(this);

        // The OneSignal app id comes from the private preferences file named after the package,
        // under the key app_oneSignalID.
        String appOneSignalID = getSharedPreferences(getPackageName(), 0).getString("app_oneSignalID", "");
        OneSignal.setAppId(appOneSignalID);
        OneSignal.setNotificationOpenedHandler(new OneSignalConfig(instance.getApplicationContext()));

    }


}
