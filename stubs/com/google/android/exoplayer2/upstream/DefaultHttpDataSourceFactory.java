// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
// (ExoPlayer is not served): only the called constructor.
package com.google.android.exoplayer2.upstream;

/**
 * Data sources for media over HTTP, sent with the given user agent.
 */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }
}
