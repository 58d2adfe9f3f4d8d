// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// audio capabilities.
package com.google.android.exoplayer.a;

import android.content.Context;

public final class a {
    private a() {
    }

    /**
     * Returns empty capabilities; ExoPlayer reads the device's HDMI audio support.
     */
    public static a a(Context context) {
        return new a();
    }
}
