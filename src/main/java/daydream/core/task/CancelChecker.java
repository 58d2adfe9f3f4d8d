/*
 * TaskWorker implements this with a volatile flag that the job polls.
 */
package daydream.core.task;

/**
 * Cooperative cancel flag handed to a running LoadTask; a long job polls it and stops early.
 */
public interface CancelChecker {

    boolean isCancelled();
}
