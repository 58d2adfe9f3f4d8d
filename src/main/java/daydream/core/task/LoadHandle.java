/*
 * Lets the submitter cancel, poll or wait for a job; TaskWorker implements it together with the
 * job's CancelChecker.
 */
package daydream.core.task;

/**
 * Handle to a job submitted to TaskExecutor.
 */
public interface LoadHandle {

    /**
     * Makes the job's CancelChecker report cancelled; the job itself decides when to stop.
     */
    void cancel();

    boolean isCancelled();

    boolean isDone();

    /**
     * Waits until the job has finished and returns its result (null if it threw).
     */
    Object get();
}
