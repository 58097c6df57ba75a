package exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads EXIF tags (such as "Orientation") from an image stream.
 */
public class ExifReader {

    private final ExifInterface exif;

    public ExifReader(InputStream inputStream) throws IOException {
        try {
            exif = new ExifInterface(inputStream);
        } finally {
            inputStream.close();
        }
    }

    /**
     * The tag's value as an int, or defaultValue when the tag is absent or not a number.
     */
    public int getInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
