// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.extractor.ExtractorsFactory
// (ExoPlayer is not served): only the type the app names.
package com.google.android.exoplayer2.extractor;

/**
 * Makes the parsers of media containers.
 */
public interface ExtractorsFactory {
}
