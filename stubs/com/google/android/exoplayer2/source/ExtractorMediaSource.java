// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.ExtractorMediaSource
// (ExoPlayer is not served): the called constructor, and the media's address for the stand-in
// player.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Media in a plain container file (MP4 and the like), local or remote.
 */
public final class ExtractorMediaSource implements MediaSource {

    /**
     * Told of load errors. The stand-in loads nothing and tells nothing.
     */
    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, @Nullable Handler eventHandler,
                                @Nullable EventListener eventListener) {
        this.uri = uri;
    }

    /**
     * The media's address (used by the stand-in player to find a local file's length).
     */
    public Uri getUri() {
        return uri;
    }
}
