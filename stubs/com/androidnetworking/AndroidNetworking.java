// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), which is not served here.
// Only the members this app calls; the request itself is a real HTTP call through OkHttp.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Entry point of the networking library: builds requests.
 */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Starts a POST request to the given URL.
     */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
