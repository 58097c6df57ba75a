package imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Takes a photo with the device's camera app. The camera writes into a file of this app, handed
 * over through the app's FileProvider (authority <package>.Provider); {@link #handleResult} gives
 * that file back to the caller, and {@link #getCameraFile} names the file of the capture in
 * progress (to remove it on a cancel).
 */
public class ImagePicker {

    /** Request code of the camera intent; handleResult ignores every other code. */
    public static final int REQUEST_CAMERA = 0x3A71;
    private static final String PREFS = "image_picker";
    private static final String KEY_CAMERA_FILE = "camera_file";
    private static final String KEY_TYPE = "type";

    public enum ImageSource {
        CAMERA
    }

    public interface ImagePickerCallback {
        void onImagePicked(File file, ImageSource imageSource, int type);

        void onCanceled(ImageSource imageSource, int type);

        void onImagePickerError(Exception exc, ImageSource imageSource, int type);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static File createCameraFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Opens the camera app for one photo. The type is handed back with the result.
     */
    public static void startCamera(Activity activity, int type) {
        try {
            File file = createCameraFile(activity);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".Provider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            prefs(activity).edit()
                    .putString(KEY_CAMERA_FILE, file.getAbsolutePath())
                    .putInt(KEY_TYPE, type)
                    .commit();
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (IOException | ActivityNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file the camera was told to write for the last capture not yet handed back, or null.
     */
    public static File getCameraFile(Context context) {
        String path = prefs(context).getString(KEY_CAMERA_FILE, null);
        return path == null ? null : new File(path);
    }

    /**
     * Passes a camera result to the callback: the photo on RESULT_OK, a cancel otherwise. Results
     * of other request codes are ignored.
     */
    public static void handleResult(int requestCode, int resultCode, Intent data, Activity activity, ImagePickerCallback callback) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        int type = prefs(activity).getInt(KEY_TYPE, 0);
        File file = getCameraFile(activity);
        if (resultCode == Activity.RESULT_OK) {
            if (file != null && file.exists() && file.length() > 0) {
                prefs(activity).edit().remove(KEY_CAMERA_FILE).commit();
                callback.onImagePicked(file, ImageSource.CAMERA, type);
            } else {
                callback.onImagePickerError(new FileNotFoundException("No photo was written to " + file), ImageSource.CAMERA, type);
            }
        } else {
            callback.onCanceled(ImageSource.CAMERA, type);
        }
    }
}
