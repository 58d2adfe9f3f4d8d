/*
 * Passes a data source's change notification to the cache's load thread and wakes it, so that it
 * reloads the provider.
 */
package daydream.core.cache;

/**
 * Registered with the cache's provider: a change of the source wakes the load thread.
 */
class ChangeListener implements daydream.core.data.ChangeListener {
	final ImageCache outer;

	ChangeListener(ImageCache cache) {
		outer = cache;
	}

	@Override
	public void onVersionChanged(int version) {
		// Read once into a local; when no load thread exists the notification is dropped.
		LoadThread thread = outer.loadThread;
		if (thread != null) {
			thread.notifyDirty();
		}
	}
}
