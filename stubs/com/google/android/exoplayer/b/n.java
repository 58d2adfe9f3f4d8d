// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the chunk source's listener.
package com.google.android.exoplayer.b;

import java.io.IOException;

public interface n {
    void a(int sourceId, long length, int type, int trigger, r format, long mediaStartTimeMs, long mediaEndTimeMs);

    void a(int sourceId, long bytesLoaded, int type, int trigger, r format, long mediaStartTimeMs,
           long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

    void a(int sourceId, r format, int trigger, long mediaTimeMs);

    void a(int sourceId, IOException e);

    void b(int sourceId, long bytesLoaded);

    void b(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);
}
