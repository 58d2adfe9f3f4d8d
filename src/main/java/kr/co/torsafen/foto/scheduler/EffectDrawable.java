/*
 * A FrameAnimator whose playback follows a precomputed plan. Each setter stores one option and
 * rebuilds the plan. FrameAnimator reads the plan through getStepCount, getFrameAt and getDelay,
 * so the plan decides which frame each step shows and for how long.
 */
package kr.co.torsafen.foto.scheduler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Preview of a recorded GIF played the way it will be saved: every (frameSkip + 1)-th frame, the
 * skipped frames' time folded into the next shown one, divided by the speed factor, and with
 * reverse a backward pass from the last frame down to the second.
 */
public class EffectDrawable extends FrameAnimator {
    private int frameSkip;
    private float speedFactor = 1.0f;
    private List segments;
    private boolean reverse;
    /** Frame index and delay in ms for each step, pair by pair. */
    private int[] plan;

    public EffectDrawable(String gifPath) throws IOException {
        super(gifPath);
        buildPlan();
        setAnimating(true);
    }

    public void setFrameSkip(int frameSkip) {
        this.frameSkip = frameSkip < 0 ? 0 : frameSkip;
        buildPlan();
    }

    public void setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
        buildPlan();
    }

    /**
     * The recorded frames (FrameEntry), whose durations and count the saved GIF uses.
     */
    public void setSegments(List segments) {
        this.segments = segments;
        buildPlan();
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        buildPlan();
    }

    private int durationAt(int i) {
        // Recorded segment durations win over the decoded GIF's own delays for every index the
        // segments cover.
        return this.segments != null && i < this.segments.size() ? ((FrameEntry) this.segments.get(i)).duration : this.frames.getDelay(i);
    }

    /**
     * Builds the play order with the delays the saved GIF gets, and starts it again from its first
     * step.
     */
    private synchronized void buildPlan() {
        int count = this.frames.size();
        // A non-empty segment list shorter than the GIF limits the plan to the recorded frames; an
        // empty list keeps the GIF's count.
        if (this.segments != null && this.segments.size() < count && this.segments.size() > 0) {
            count = this.segments.size();
        }
        int skip = this.frameSkip;
        // Room for both passes: the forward pass adds at most count pairs, and the reverse pass at
        // most count − 1.
        int[] p = new int[count * 4];
        int n = 0;
        float f = 0.0f;
        int i = 0;
        do {
            p[n++] = i;
            // Each shown frame gets its own duration plus that of the frames skipped before it,
            // divided by the speed and by skip + 1, truncated, then times 10. Example: five frames
            // of 10, skip 1 and speed 1 give steps (0, 50), (2, 100), (4, 100).
            p[n++] = 10 * (int) ((durationAt(i) + f) / this.speedFactor / (skip + 1));
            i++;
            f = 0.0f;
            for (int k = 0; k < skip && i < count; k++, i++) {
                f += durationAt(i);
            }
        } while (i < count);
        if (this.reverse) {
            i = count - 1;
            do {
                p[n++] = i;
                // Continuing that example, reverse adds (4, 50) and (2, 100); frame 0 is left for
                // the forward pass to show again.
                p[n++] = 10 * (int) ((durationAt(i) + f) / this.speedFactor / (skip + 1));
                i--;
                f = 0.0f;
                for (int k = 0; k < skip && i > 0; k++, i--) {
                    f += durationAt(i);
                }
            } while (i > 0);
        }
        this.plan = Arrays.copyOf(p, n);
        // Set to −1; getDelay clamps it to 0, so it reports the first step's delay until playback
        // moves on.
        this.step = -1;
    }

    @Override
    public synchronized long getDelay() {
        // The step wraps modulo the step count, so a step past the end reads its delay from the
        // start of the plan.
        return this.plan[Math.max(this.step, 0) % (this.plan.length / 2) * 2 + 1];
    }

    @Override
    synchronized int getStepCount() {
        return this.plan.length / 2;
    }

    @Override
    synchronized int getFrameAt(int step) {
        return this.plan[step * 2];
    }
}
