/*
 * Runs its job once on a pool thread. It then publishes the result under the object's lock and
 * wakes the threads blocked in get, and only after that tells the listener.
 */
package daydream.core.task;

import android.os.Process;

/**
 * One submitted job: it is the job's CancelChecker and its LoadHandle.
 */
class TaskWorker implements Runnable, LoadHandle, CancelChecker {

    private final LoadTask task;
    private final LoadListener listener;
    private volatile boolean cancelled;
    private boolean done;
    private Object result;

    TaskWorker(LoadTask task, LoadListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Lowers the pool thread to background priority; the setting stays with the thread for
        // later jobs.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Object value = null;
        // A job cancelled before it starts is never executed.
        if (!isCancelled()) {
            try {
                value = task.execute(this);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Result and done are set under the same lock that get waits on, and notifyAll wakes every
        // waiter.
        synchronized (this) {
            result = value;
            done = true;
            notifyAll();
        }
        if (listener != null)
            listener.onComplete(this);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized Object get() {
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives null, even though the job may still
                // finish.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return result;
    }
}
