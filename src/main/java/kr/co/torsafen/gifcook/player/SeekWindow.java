/*
 * PlaybackRange built from bounds in milliseconds, which it reports in microseconds; seekToStart
 * seeks the owning VideoPlayer's exoPlayer back to startMs.
 */
package kr.co.torsafen.gifcook.player;

class SeekWindow implements PlaybackRange {
    private long startMs;
    private long endMs;
    final VideoPlayer owner;

    SeekWindow(VideoPlayer player, long seekStartMs, long seekEndMs) {
        this.owner = player;
        this.startMs = -1L;
        this.endMs = -1L;
        this.startMs = seekStartMs;
        this.endMs = (seekEndMs);
    }

    @Override
    public long getStartPositionUs() {
        // For example, 1500 ms gives 1,500,000 µs.
        return this.startMs * 1000L;
    }

    @Override
    public boolean seekToStart(long positionUs) {
        // Returns false when there is no player or the start is negative; positionUs is ignored,
        // and the loop notice and seek happen only while exoPlayer.c() is true.
        if ((owner.exoPlayer == null) || (this.startMs < 0L)) {
            return false;
        }
        if (owner.exoPlayer.c()) {
            this.owner.notifyLoopSeek();
            this.owner.exoPlayer.a(this.startMs);
        }
        return true;
    }

    @Override
    public long getEndPositionUs() {
        return this.endMs * 1000L;
    }
}
