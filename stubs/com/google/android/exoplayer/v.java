// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the player. Its commands and renderer messages run in order on a playback thread with its own Looper; the
// listeners hear back on the thread that made the player. The position is the enabled renderer's media clock.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.google.android.exoplayer.util.PriorityHandlerThread;

import java.util.concurrent.CopyOnWriteArrayList;

public final class v {
    /**
     * No buffering state (3) is ever set here: this player goes from preparing straight to ready,
     * whereas ExoPlayer drops to buffering while its renderers fill.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;

    private final Handler events;
    private final PriorityHandlerThread thread;
    private final Handler playback;
    private final CopyOnWriteArrayList<an> listeners = new CopyOnWriteArrayList<>();
    private final int[] selectedTracks;
    private MediaFormat[] formats;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int pendingSeeks;
    private long seekPositionMs;
    private volatile long positionUs;
    private volatile long durationUs = -1;

    // On the playback thread.
    private bw[] renderers;
    private int internalState = STATE_IDLE;
    private boolean playing;
    private ai clock;
    private long clockStartMs = -1;
    private final Runnable work = () -> guard(this::doSomeWork);

    private interface Task {
        void run() throws m;
    }

    /**
     * minBufferMs and minRebufferMs are ignored here; ExoPlayer uses them to decide when enough is
     * buffered to start or resume.
     */
    public v(int rendererCount, int minBufferMs, int minRebufferMs) {
        Looper looper = Looper.myLooper();
        events = new Handler(looper != null ? looper : Looper.getMainLooper());
        selectedTracks = new int[rendererCount];
        formats = new MediaFormat[rendererCount];
        thread = new PriorityHandlerThread("ExoPlayerImplInternal:Handler", Process.THREAD_PRIORITY_AUDIO);
        thread.start();
        playback = new Handler(thread.getLooper());
    }

    public Looper a() {
        return thread.getLooper();
    }

    public void a(an listener) {
        listeners.add(listener);
    }

    public int b() {
        return state;
    }

    public int j() {
        return selectedTracks.length;
    }

    /**
     * Each renderer has at most one track here and trackIndex is ignored, whereas ExoPlayer lets a
     * renderer expose several tracks.
     */
    public int a(int rendererIndex) {
        return formats[rendererIndex] != null ? 1 : 0;
    }

    public MediaFormat a(int rendererIndex, int trackIndex) {
        return formats[rendererIndex];
    }

    /** The track chosen for a renderer (-1: disabled), applied when the player prepares. */
    public void b(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
    }

    public int b(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    public void a(bw[] renderers) {
        post(() -> prepare(renderers));
    }

    public boolean c() {
        return playWhenReady;
    }

    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            post(() -> setPlaying(playWhenReady));
            for (an listener : listeners) {
                listener.a(playWhenReady, state);
            }
        }
    }

    public void a(long positionMs) {
        pendingSeeks++;
        seekPositionMs = positionMs;
        post(() -> seek(positionMs * 1000));
    }

    public long g() {
        return durationUs == -1 ? -1 : durationUs / 1000;
    }

    public long h() {
        return pendingSeeks > 0 ? seekPositionMs : positionUs / 1000;
    }

    public void a(bw target, int type, Object message) {
        post(() -> deliver(target, type, message));
    }

    /** As a(target, type, message), returning once the renderer has handled it. */
    public void b(bw target, int type, Object message) {
        runBlocking(() -> deliver(target, type, message));
    }

    /** Stops: the renderers are released and the player is idle. */
    public void e() {
        post(this::stop);
    }

    /** Stops and ends the playback thread. */
    public void f() {
        runBlocking(this::stop);
        thread.quit();
        events.removeCallbacksAndMessages(null);
    }

    private void post(Task task) {
        playback.post(() -> guard(task));
    }

    private void runBlocking(Task task) {
        boolean[] done = new boolean[1];
        Runnable blocking = () -> {
            guard(task);
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        };
        if (playback.post(blocking)) {
            synchronized (done) {
                while (!done[0]) {
                    try {
                        done.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    private void guard(Task task) {
        try {
            task.run();
        } catch (m e) {
            fail(e);
        } catch (RuntimeException e) {
            fail(new m(e));
        }
    }

    private void fail(m error) {
        events.post(() -> {
            for (an listener : listeners) {
                listener.a(error);
            }
        });
        stop();
    }

    private void deliver(bw target, int type, Object message) throws m {
        target.a(type, message);
        if (internalState == STATE_READY) {
            schedule(0);
        }
    }

    private void setState(int newState) {
        if (internalState != newState) {
            internalState = newState;
            events.post(() -> {
                state = newState;
                for (an listener : listeners) {
                    listener.a(playWhenReady, newState);
                }
            });
        }
    }

    private void prepare(bw[] newRenderers) throws m {
        releaseRenderers();
        renderers = newRenderers;
        setState(STATE_PREPARING);
        MediaFormat[] trackFormats = new MediaFormat[renderers.length];
        long duration = -1;
        for (int i = 0; i < renderers.length; i++) {
            // Each renderer prepares in one blocking call here; ExoPlayer instead polls its
            // renderers' prepare until each reports it is ready, rescheduling between tries.
            trackFormats[i] = renderers[i].prepare();
            if (trackFormats[i] != null) {
                renderers[i].state = 1;
                duration = Math.max(duration, trackFormats[i].durationUs);
            }
        }
        durationUs = duration;
        for (int i = 0; i < renderers.length; i++) {
            if (trackFormats[i] != null && selectedTracks[i] >= 0) {
                renderers[i].state = 2;
                renderers[i].seek(positionUs);
                if (renderers[i].g() != null) {
                    clock = renderers[i].g();
                }
            }
        }
        internalState = STATE_READY;
        events.post(() -> {
            formats = trackFormats;
            state = STATE_READY;
            for (an listener : listeners) {
                listener.a(playWhenReady, STATE_READY);
            }
            for (an listener : listeners) {
                listener.b(playWhenReady, STATE_READY);
            }
        });
        if (playing) {
            startRenderers();
        }
        schedule(0);
    }

    private void setPlaying(boolean play) {
        playing = play;
        if (internalState == STATE_READY) {
            if (play) {
                startRenderers();
            } else {
                stopRenderers();
            }
            schedule(0);
        }
    }

    private void seek(long newPositionUs) throws m {
        positionUs = newPositionUs;
        if (renderers != null && internalState >= STATE_READY) {
            stopRenderers();
            positionUs = newPositionUs;
            for (bw renderer : renderers) {
                if (renderer.state == 2) {
                    renderer.seek(newPositionUs);
                }
            }
            setState(STATE_READY);
            if (playing) {
                startRenderers();
            }
            schedule(0);
        }
        events.post(() -> pendingSeeks--);
    }

    private void doSomeWork() throws m {
        playback.removeCallbacks(work);
        if (internalState != STATE_READY) {
            return;
        }
        long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
        positionUs = readClock();
        boolean ended = true;
        for (bw renderer : renderers) {
            if (renderer.state >= 2) {
                renderer.work(positionUs, elapsedRealtimeUs);
                ended &= renderer.ended();
            }
        }
        if (ended) {
            stopRenderers();
            setState(STATE_ENDED);
        } else {
            // The loop reruns every 10 ms even when paused, while ExoPlayer slows to 1000 ms
            // between passes when not playing.
            schedule(10);
        }
    }

    private long readClock() {
        if (clock != null) {
            return clock.a();
        }
        if (clockStartMs >= 0) {
            long nowMs = SystemClock.elapsedRealtime();
            positionUs += (nowMs - clockStartMs) * 1000;
            clockStartMs = nowMs;
        }
        return positionUs;
    }

    private void schedule(long delayMs) {
        playback.removeCallbacks(work);
        playback.postDelayed(work, delayMs);
    }

    private void startRenderers() {
        clockStartMs = SystemClock.elapsedRealtime();
        for (bw renderer : renderers) {
            if (renderer.state == 2) {
                renderer.state = 3;
                renderer.h();
            }
        }
    }

    private void stopRenderers() {
        for (bw renderer : renderers) {
            if (renderer.state == 3) {
                renderer.state = 2;
                renderer.i();
            }
        }
        positionUs = readClock();
        clockStartMs = -1;
    }

    private void stop() {
        releaseRenderers();
        setState(STATE_IDLE);
    }

    private void releaseRenderers() {
        playback.removeCallbacks(work);
        if (renderers != null) {
            stopRenderers();
            for (bw renderer : renderers) {
                renderer.state = 0;
                renderer.release();
            }
        }
        renderers = null;
        clock = null;
    }
}
