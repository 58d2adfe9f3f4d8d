// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the available range listener.
package com.google.android.exoplayer.c;

import com.google.android.exoplayer.bt;

public interface c {
    void a(int sourceId, bt availableRange);
}
