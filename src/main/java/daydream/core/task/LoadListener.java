/*
 * Called after the result is set, so calling get() inside onComplete returns at once.
 */
package daydream.core.task;

/**
 * Told on the worker thread once a submitted job has finished, cancelled or not.
 */
public interface LoadListener {

    void onComplete(LoadHandle handle);
}
