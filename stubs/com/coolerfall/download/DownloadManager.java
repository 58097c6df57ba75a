// Stand-in for com.coolerfall.download.DownloadManager of Android-HttpDownloadManager (not
// served): only the members the app calls (its builder, cancel and release). The app queues no
// download on it (its downloads run in its own task), so there is never a queued download to
// cancel; release stops whatever the downloader still has open.
package com.coolerfall.download;

import android.content.Context;

/**
 * Runs HTTP downloads in the background.
 */
public final class DownloadManager {

    private final Context context;
    private final Downloader downloader;
    private final int threadPoolSize;

    private DownloadManager(Builder builder) {
        context = builder.context;
        downloader = builder.downloader;
        threadPoolSize = builder.threadPoolSize;
    }

    /**
     * Cancels the download with the given id, if it is queued or running. Unknown ids are
     * ignored.
     */
    public void cancel(int downloadId) {
    }

    /**
     * Stops all transfers; the manager is not used afterwards.
     */
    public void release() {
        if (downloader != null) {
            downloader.close();
        }
    }

    /**
     * Sets up a download manager.
     */
    public static final class Builder {

        private Context context;
        private Downloader downloader;
        private int threadPoolSize = 3;

        public Builder() {
        }

        public Builder context(Context context) {
            this.context = context == null ? null : context.getApplicationContext();
            return this;
        }

        public Builder downloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
