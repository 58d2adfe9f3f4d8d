/*
 * One method, which receives the source whose load ended and the two outcome flags.
 */
package daydream.core.data;

/**
 * Told when an ItemLoader's load of a media object ends: whether the object was loaded and
 * whether its content changed.
 */
public interface LoadCallback {
    void onLoadFinished(DataSource source, boolean loaded, boolean changed);
}
