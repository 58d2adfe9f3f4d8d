/*
 * Runs a background loop. Each pass reloads the cache's provider, then asks the main thread
 * through FetchTask which window positions still need fetching. It reads those positions from the
 * provider off the main thread and hands the result back to update on the main thread. Other
 * threads touch only the dirty and active flags: notifyDirty sets dirty, terminate clears active,
 * both are volatile and both change under the thread's monitor. A change in the loading state is
 * posted to the cache's main handler once per change.
 */
package daydream.core.cache;

import android.os.Process;

import daydream.core.data.AbstractMediaSource;
import daydream.core.data.CacheItem;
import daydream.core.util.CoreUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Reloads the cache's provider whenever it is dirty and fills the cache window batch by batch.
 * The cache's fields are read (FetchTask) and written (the content update) on the main thread.
 */
class LoadThread extends Thread {
	final ImageCache outer;
	private volatile boolean active = true;
	private volatile boolean dirty = true;
	/**
	 * Read and written only by this thread inside updateLoading, so it needs no volatile.
	 */
	private boolean loading = false;

	LoadThread(ImageCache cache) {
		outer = cache;
	}

	/**
	 * Posts MSG_LOADING_CHANGED with arg1 1 when loading starts and 0 when it stops.
	 */
	private void updateLoading(boolean on) {
		// Only a real change is posted, so repeated calls with the same state send nothing.
		if (loading == on) return;
		loading = on;
		outer.mainHandler.sendMessage(outer.mainHandler.obtainMessage(ImageCache.MSG_LOADING_CHANGED,
				on ? 1 : 0, 0));
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		boolean updateComplete = false;
		while (active) {
			synchronized (this) {
				// Sleeps only when nothing is dirty and the last FetchTask returned null, meaning
				// no work; otherwise it runs another pass. The check and the wait share the
				// monitor with notifyDirty, so a notification arriving between them is not lost.
				if (active && !dirty && updateComplete) {
					updateLoading(false);
					CoreUtils.waitQuietly(this);
					continue;
				}
				// Cleared before the reload, so a change that arrives during this pass sets it
				// again and forces another pass.
				dirty = false;
			}
			updateLoading(true);
			AbstractMediaSource provider = outer.dataProvider;
			long version = provider.reload();
			// FetchTask reads the cache window on the main thread; null means no position needs
			// fetching.
			final FetchResult info = (FetchResult) outer.runOnMain(new FetchTask(outer, version));
			updateComplete = info == null;
			if (updateComplete) continue;
			// The request was built against an older generation, so the count is read again for
			// the version just loaded.
			if (info.generation != version) {
				info.totalCount = provider.getCount();
				info.generation = version;
			}
			// A zero count skips the provider read but still goes through update, so the new
			// generation and size reach the cache.
			if (info.count > 0) {
				info.items = provider.getItems(info.start, info.count);
			}
			// Applied on the main thread, where the cache's arrays are read and written.
			outer.runOnMain(new Callable() {
				@Override
				public Object call() {
					update(info);
					return null;
				}
			});
		}
		updateLoading(false);
	}

	/**
	 * Runs on the main thread. An empty batch marks the generation failed (failedGeneration), so
	 * FetchTask pauses until the source changes again.
	 */
	private void update(FetchResult info) {
		ImageCache cache = outer;
		cache.generation = info.generation;
		if (cache.totalCount != info.totalCount) {
			cache.totalCount = info.totalCount;
			// Clamps the loaded and visible ends so they never run past a count that has shrunk.
			if (cache.loadedEnd > cache.totalCount) cache.loadedEnd = cache.totalCount;
			if (cache.rangeEnd > cache.totalCount) cache.rangeEnd = cache.totalCount;
			if (cache.listener != null) cache.listener.onSizeChanged(cache.cacheId, cache.totalCount);
		}
		ArrayList items = info.items;
		cache.failedGeneration = -1;
		if (items == null || items.isEmpty()) {
			// A request for zero items also comes back empty, but it is not marked failed.
			if (info.count > 0) cache.failedGeneration = info.generation;
			return;
		}
		boolean changed = false;
		// Only the overlap of the fetched range and the current loaded window is stored, because
		// the window may have moved while the load thread read. Example: fetched 100..163 with the
		// window now at 120..180 stores 120..162.
		int start = Math.max(info.start, cache.loadedStart);
		int end = Math.min(info.start + items.size(), cache.loadedEnd);
		for (int i = start; i < end; ++i) {
			// The arrays are a ring indexed by position modulo capacity: with capacity 64,
			// position 130 uses slot 2.
			int slot = i % cache.capacity;
			// Records which generation the slot was checked against, even when the item itself is
			// unchanged.
			cache.requestVersions[slot] = info.generation;
			CacheItem item = (CacheItem) items.get(i - info.start);
			long itemVersion = item.getVersion();
			// An item whose version is unchanged keeps its slot, so only real changes can count as
			// content changes.
			if (cache.itemVersions[slot] != itemVersion) {
				cache.itemVersions[slot] = itemVersion;
				cache.items[slot] = item;
				// Only positions inside the visible range cause MSG_CONTENT_CHANGED to be sent.
				changed |= cache.inRange(i);
			}
		}
		if (changed) cache.mainHandler.sendEmptyMessage(ImageCache.MSG_CONTENT_CHANGED);
	}

	public synchronized void notifyDirty() {
		dirty = true;
		notifyAll();
	}

	/**
	 * Also interrupts a wait in runOnMain, whose task destroy() may drop from the main queue.
	 */
	public synchronized void terminate() {
		active = false;
		notifyAll();
		interrupt();
	}
}
