package imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tordevex.status.videomaker.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving cropped images and drawing views into bitmaps.
 */
public class BitmapUtils {

    /**
     * Writes the bitmap as PNG under the given name in MyApplication.croppedTempDir (created when
     * missing), replacing a file of that name. Returns the file's absolute path, or null when it
     * could not be written.
     */
    public static String saveBitmap(String fileName, Bitmap bitmap) {
        return savePng(MyApplication.croppedTempDir, fileName, bitmap);
    }

    /**
     * Writes the bitmap as PNG under the given name in dir (created when missing), replacing a
     * file of that name. Returns the file's absolute path, or null when it could not be written.
     */
    public static String savePng(File dir, String fileName, Bitmap bitmap) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Draws the view, with its children, at its current size into a new bitmap.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
