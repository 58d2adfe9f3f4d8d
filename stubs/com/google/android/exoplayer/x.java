// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the codec renderer's listener.
package com.google.android.exoplayer;

import android.media.MediaCodec;

public interface x {
    void a(au e);

    void a(MediaCodec.CryptoException e);

    void a(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
}
