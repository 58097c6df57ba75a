// Stand-in for com.coolerfall.download.Downloader of Android-HttpDownloadManager (not served):
// only what the app's calls need.
package com.coolerfall.download;

/**
 * The HTTP client a download manager fetches files with.
 */
public interface Downloader {

    /**
     * Stops the transfers still open on this downloader.
     */
    void close();
}
