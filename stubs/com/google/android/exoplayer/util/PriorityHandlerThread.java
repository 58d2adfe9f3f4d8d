// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// a HandlerThread that runs at the given priority.
package com.google.android.exoplayer.util;

import android.os.HandlerThread;

public final class PriorityHandlerThread extends HandlerThread {
    public PriorityHandlerThread(String name, int priority) {
        super(name, priority);
    }
}
