package imaging;

/**
 * Name and pixel size of one image the crop screen is to write.
 */
public class OutputFile {

    private final int height;
    private final String fileName;
    private final int width;

    public OutputFile(int height, String fileName, int width) {
        this.height = height;
        this.fileName = fileName;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }
}
