package kr.co.torsafen.foto.scheduler;

import android.os.SystemClock;

/**
 * Computes the delay until the next frame, reschedules itself on the
 * executor while the animation is visible and running, and posts the
 * handler messages.
 *
 * @see FrameAnimator
 */
public class TickTask extends AnimationTask {
    TickTask(FrameAnimator owner) {
        super(owner);
    }

    /**
     * Runs on the single executor thread. It picks this frame's delay, schedules the next tick,
     * and posts the handler messages; a negative delay stops the animation.
     */
    @Override
    public void tick() {
        // A negative value from getDelay() means no override is set, so the current frame's own
        // duration is used instead.
        long delay = owner.getDelay();
        if (delay < 0) delay = owner.frames.getDuration(owner.index);

        // Only a negative duration from both sources reaches the else branch; a zero delay still
        // schedules an immediate tick.
        if (delay >= 0) {
            // Kept on the uptime clock because Handler.sendEmptyMessageAtTime takes an uptime
            // timestamp. For example, now 5000 plus delay 40 gives 5040.
            owner.nextTickTime = SystemClock.uptimeMillis() + delay;
            // When hidden, stopped or paused, no next tick is scheduled, so the chain ends here
            // until the task is scheduled again.
            if (owner.isVisible() && owner.running && !owner.paused) {
                owner.scheduleTick(delay);
            }
            // The tick message goes out only when the last frame is shown and something is waiting
            // in pending. It is timed for when that frame's display ends.
            if (!owner.pending.isEmpty() && (owner.getCurrentFrame() == owner.frames.size() - 1)) {
                owner.handler.sendEmptyMessageAtTime(owner.getLoopCount(),owner.nextTickTime);
            }
        } else {
            // Long.MIN_VALUE marks that no next tick exists.
            owner.nextTickTime = Long.MIN_VALUE;
            owner.running = false;
        }

        // The hasMessages check keeps at most one -1 message queued. Time 0 is already past, so it
        // is due at once.
        if (owner.isVisible() && !owner.handler.hasMessages(-1)) {
            owner.handler.sendEmptyMessageAtTime(-1, 0);
        }

    }
}
