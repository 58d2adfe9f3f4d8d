package kr.co.torsafen.gifcook.player;

import com.google.android.exoplayer.b.r;
import com.google.android.exoplayer.bt;

/**
 * Receives loading, decoder and frame-drop reports; an implementation must supply every method, so
 * an event it ignores gets an empty body.
 */
public interface PlayerEventListener {
    void onLoadStarted(int sourceId, long length, int type, int trigger, r format, long startTimeMs, long endTimeMs);

    void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, r format, long startTimeMs,
            long endTimeMs, long elapsedRealtimeMs, long durationMs);

    void onDroppedFrames(int count, long elapsedMs, long durationMs);

    void onLoadError(int sourceId, bt range);

    void onDecoderInitialized(r format, int trigger, long timeMs);

    void onDecoderNameReported(String decoderName, long elapsedRealtimeMs, long durationMs);

    void onDecoderDisabled(r format, int trigger, long timeMs);

    void onAudioUnderrun(int bufferSize, long elapsedMs);
}
