// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the text renderer's listener.
package com.google.android.exoplayer.i;

import java.util.List;

public interface i {
    void a(List cues);
}
