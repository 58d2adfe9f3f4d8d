/*
 * Base of the Runnables that drive a FrameAnimator. The final run calls the owner's advance, and
 * it calls the subclass's tick only when advance returns true. An exception is printed, and no
 * tick follows it.
 */
package kr.co.torsafen.foto.scheduler;

/**
 * A tick of a FrameAnimator on the SchedulerExecutor: run shows the animator's next frame, then
 * tick schedules the one after it.
 */
abstract class AnimationTask implements Runnable {
    final FrameAnimator owner;

    AnimationTask(FrameAnimator owner) {
        this.owner = owner;
    }

    abstract void tick();

    /**
     * Nothing is shown or scheduled once the animator is recycled; errors end the chain.
     */
    @Override
    public final void run() {
        try {
            if (this.owner.advance()) {
                tick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
