package kr.co.torsafen.gifcook.player;

import android.media.MediaCodec;

import com.google.android.exoplayer.a.l;
import com.google.android.exoplayer.a.n;
import com.google.android.exoplayer.au;

import java.io.IOException;

/**
 * Error callbacks; each failure kind has its own method, so every handler
 * implements all of them.
 */
public interface DecoderErrorListener {
    void onError(Exception e);

    void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedMs);

    void onDrmSessionManagerError(Exception e);

    void onCryptoError(MediaCodec.CryptoException cryptoException);

    void onLoadError(int sourceId, IOException exception);

    void onAudioTrackInitializationError(l error);

    void onAudioTrackWriteError(n error);

    void onDecoderInitializationError(au error);
}
