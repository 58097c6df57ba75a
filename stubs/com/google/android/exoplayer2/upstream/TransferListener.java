// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.TransferListener (ExoPlayer
// is not served): only the type the app names.
package com.google.android.exoplayer2.upstream;

/**
 * Told of data transfers.
 */
public interface TransferListener {
}
