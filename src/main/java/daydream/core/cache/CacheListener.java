/*
 * Callbacks that an image cache or a media set sends on the main thread as its size, loading state
 * or content changes; each carries the sender's id.
 */
package daydream.core.cache;

/**
 * Main-thread notifications from an ImageCache or a media set; id is the cache or set id.
 */
public interface CacheListener {
	void onSizeChanged(int id, int count);

	void onLoadingStarted(int id, long generation);

	/**
	 * @param failed true when the last batch came back empty, which pauses loading until the
	 *               source changes
	 */
	void onLoadingFinished(int id, boolean failed, long generation);

	void onContentChanged(int id, int generation);
}
