// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
// (ExoPlayer is not served): only the called constructor.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Data sources for local files, content URIs and HTTP.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
