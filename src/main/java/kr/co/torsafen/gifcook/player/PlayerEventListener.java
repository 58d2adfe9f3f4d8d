/*
 * Callbacks for loading, bandwidth, format and dropped-frame events. The load callbacks pass a
 * sourceId and start and end times in milliseconds, and onLoadCompleted adds the bytes loaded,
 * elapsed realtime and duration to what onLoadStarted reports.
 */
package kr.co.torsafen.gifcook.player;

import com.google.android.exoplayer.b.r;
import com.google.android.exoplayer.bt;

public interface PlayerEventListener {
    void onLoadStarted(int sourceId, long length, int type, int trigger, r format, long startTimeMs, long endTimeMs);

    void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, r format, long startTimeMs,
            long endTimeMs, long elapsedRealtimeMs, long durationMs);

    void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

    void onAvailableRangeChanged(int sourceId, bt availableRange);

    void onVideoFormatEnabled(r format, int trigger, long mediaTimeMs);

    void onDecoderNameReported(String decoderName, long elapsedRealtimeMs, long durationMs);

    void onAudioFormatEnabled(r format, int trigger, long mediaTimeMs);

    /**
     * count is the number of frames dropped over elapsedMs.
     */
    void onDroppedFrames(int count, long elapsedMs);
}
