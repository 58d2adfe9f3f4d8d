// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// a track's format.
package com.google.android.exoplayer;

public final class MediaFormat {
    public final int width;
    public final int height;
    public final int rotationDegrees;
    /**
     * Package-private here; ExoPlayer's MediaFormat exposes durationUs publicly.
     */
    final long durationUs;

    MediaFormat(int width, int height, int rotationDegrees, long durationUs) {
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.durationUs = durationUs;
    }
}
