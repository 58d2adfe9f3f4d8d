package kr.co.torsafen.gifcook.player;

/**
 * Reads owner.playbackRange when it runs, not when it was posted.
 */
class SeekRunnable implements Runnable {
    final long positionUs;
    final GifCookVideoRenderer owner;

    SeekRunnable(GifCookVideoRenderer renderer, long position) {
        this.owner = renderer;
        this.positionUs = position;
    }

    @Override
    public void run() {
        this.owner.playbackRange.seekToStart(this.positionUs);
    }
}
