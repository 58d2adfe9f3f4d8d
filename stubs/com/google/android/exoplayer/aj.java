// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the audio renderer.
// There is no audio output here: it has no track, so the player never enables it.
package com.google.android.exoplayer;

import android.os.Handler;

public final class aj extends bw {
    /**
     * Unlike ExoPlayer's MediaCodecAudioTrackRenderer, every argument is ignored.
     */
    public aj(bm source, ao selector, Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler handler,
              br listener, com.google.android.exoplayer.a.a capabilities, int streamType) {
    }
}
