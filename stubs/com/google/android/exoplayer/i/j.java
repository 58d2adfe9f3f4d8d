// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the text renderer.
// There are no text tracks here: it has no track, so the player never enables it.
package com.google.android.exoplayer.i;

import android.os.Looper;

import com.google.android.exoplayer.bm;
import com.google.android.exoplayer.bw;

public final class j extends bw {
    public j(bm source, i listener, Looper looper) {
    }
}
