// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.BandwidthMeter (ExoPlayer is
// not served): the four methods the app implements.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

import androidx.annotation.Nullable;

/**
 * Estimates the bandwidth available for loading media.
 */
public interface BandwidthMeter {

    /**
     * Told of new bandwidth estimates.
     */
    interface EventListener {
    }

    void addEventListener(Handler eventHandler, EventListener eventListener);

    void removeEventListener(EventListener eventListener);

    /**
     * The estimate in bits per second.
     */
    long getBitrateEstimate();

    @Nullable
    TransferListener getTransferListener();
}
