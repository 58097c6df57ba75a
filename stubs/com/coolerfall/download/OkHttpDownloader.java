// Stand-in for com.coolerfall.download.OkHttpDownloader of Android-HttpDownloadManager (not
// served): only the called factory method.
package com.coolerfall.download;

import okhttp3.OkHttpClient;

/**
 * A downloader over the given OkHttp client.
 */
public final class OkHttpDownloader implements Downloader {

    private final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }

    @Override
    public void close() {
        client.dispatcher().cancelAll();
    }
}
