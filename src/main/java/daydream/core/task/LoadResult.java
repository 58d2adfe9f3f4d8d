/*
 * Both flags start false and are public for the loader to set.
 */
package daydream.core.task;

/**
 * Result of loading a data source: whether it loaded and whether its content changed.
 */
public class LoadResult {

    public boolean loaded;
    public boolean changed;
}
