/*
 * A thrown exception is caught by TaskWorker and makes the result null.
 */
package daydream.core.task;

/**
 * A job that TaskExecutor runs on a worker thread; the returned object is the handle's result.
 */
public interface LoadTask {

    Object execute(CancelChecker checker);
}
