// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the metadata renderer's listener.
package com.google.android.exoplayer.g;

public interface c<T> {
    void a(T metadata);
}
