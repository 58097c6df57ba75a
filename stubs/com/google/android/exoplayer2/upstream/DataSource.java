// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DataSource (ExoPlayer is not
// served): only the types the app names.
package com.google.android.exoplayer2.upstream;

/**
 * A source of media bytes.
 */
public interface DataSource {

    /**
     * Makes data sources. The stand-in player reads no bytes through it.
     */
    interface Factory {
    }
}
