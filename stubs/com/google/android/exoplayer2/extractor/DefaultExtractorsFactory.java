// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
// (ExoPlayer is not served): only the called constructor.
package com.google.android.exoplayer2.extractor;

/**
 * The parsers of all supported containers.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
