// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the extractor source's listener.
package com.google.android.exoplayer.e;

import java.io.IOException;

public interface j {
    void a(int sourceId, IOException e);
}
