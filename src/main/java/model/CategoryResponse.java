package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the GetVideoTypes call: a status ("Success" or a message to show) and the video
 * templates of the asked category, in the asked order.
 */
public class CategoryResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private List<Category> categories;

    public String getStatus() {
        return status;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * One video template: its preview (thumbnail, preview video), the package to download and the
     * crop size of the photos it takes. A width of 540 means a portrait (9:16) template.
     */
    public static class Category {

        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        @SerializedName("thumbnail")
        private String thumbnail;

        @SerializedName("width")
        private Integer width;

        @SerializedName("video_url")
        private String videoUrl;

        @SerializedName("download_url")
        private String downloadUrl;

        @SerializedName("file_size")
        private int fileSize;

        @SerializedName("duration")
        private int duration;

        @SerializedName("folder_name")
        private String folderName;

        @SerializedName("image_count")
        private int imageCount;

        @SerializedName("crop_width")
        private int cropWidth;

        @SerializedName("crop_height")
        private int cropHeight;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * The template's name, as shown while the video is being made.
         */
        public String getTitle() {
            return name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public Integer getWidth() {
            return width;
        }

        /**
         * URL of the preview video.
         */
        public String getVideoUrl() {
            return videoUrl;
        }

        /**
         * The preview video that the making screen plays, the same as getVideoUrl.
         */
        public String getVideoPath() {
            return videoUrl;
        }

        /**
         * URL of the template package (zip).
         */
        public String getDownloadUrl() {
            return downloadUrl;
        }

        /**
         * Size in bytes of the template package.
         */
        public int getFileSize() {
            return fileSize;
        }

        /**
         * Length of the made video in seconds.
         */
        public int getDuration() {
            return duration;
        }

        /**
         * Folder the template package unzips to.
         */
        public String getFolderName() {
            return folderName;
        }

        /**
         * Number of photos the template takes.
         */
        public int getImageCount() {
            return imageCount;
        }

        public int getCropWidth() {
            return cropWidth;
        }

        public int getCropHeight() {
            return cropHeight;
        }
    }
}
