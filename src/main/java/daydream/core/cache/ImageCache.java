/*
 * Holds a ring of CacheItem slots for a stretch of positions in an AbstractMediaSource, with
 * position p in slot p % capacity. rangeStart and rangeEnd mark the positions of interest;
 * loadedStart and loadedEnd mark the larger window of slots kept, centred on that range.
 * setPosition, setRange and updateWindow move these bounds, and setWindow clears slots that fall
 * out. Per-slot version arrays let peek reject stale entries and let FetchTask pick the next
 * batch. Listener calls and runOnMain work go through mainHandler on the thread that built the
 * cache.
 */
package daydream.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import daydream.core.data.AbstractMediaSource;
import daydream.core.data.CacheItem;
import daydream.core.data.ImageSource;
import daydream.core.util.CoreUtils;
import daydream.drawable.ThumbBitmapDrawable;
import daydream.drawable.TypedDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * cache a range from a subset of items from an Media Source.
 */

public class ImageCache {
	static final int MSG_CONTENT_CHANGED = 1;
	static final int MSG_LOADING_CHANGED = 2;
	static final int MSG_RUN = 3;

	/**
	 * A window move is skipped while the range still fits inside the loaded window and the wanted
	 * start is within this many positions of loadedStart.
	 */
	private static final int RECENTER_THRESHOLD = 32;
	/**
	 * FetchTask caps a batch at this size.
	 */
	static final int FETCH_BATCH_SIZE = 64;
	// this property is immutable
	final int cacheId;
	/**
	 * Equals items.length once constructed, and every slot index is a position modulo this.
	 */
	int capacity = 1000;
	int rangeStart = 0;
	/**
	 * one past last position item of interest.
	 */
	int rangeEnd = 0;
	/**
	 * Cache slot [loadedStart, loadedEnd) want to keep these items
	 */
	int loadedStart = 0;
	int loadedEnd = 0;
	/**
	 * Starts at -1; peek treats a slot as current only when its requestVersions entry equals this.
	 */
	long generation = -1;
	// cache related
	AbstractMediaSource dataProvider;
	final CacheItem[] items;
	/**
	 * Each slot holds -1 while empty. itemVersions keeps the item version that peek expects, and
	 * requestVersions the generation the slot was requested for, which FetchTask compares with its
	 * token.
	 */
	final long[] itemVersions;
	final long[] requestVersions;
	int totalCount = 0;
	private ChangeListener changeListener = new ChangeListener(this);
	/**
	 * Stays -1 while no failure is recorded. MainThreadHandler reports a finished load as failed
	 * otherwise, and FetchTask returns null when this equals its token.
	 */
	long failedGeneration = -1;
	/**
	 * Its implicit Handler constructor binds to the Looper of the thread that constructs the
	 * cache.
	 */
	Handler mainHandler = new MainThreadHandler(this);
	CacheListener listener;
	LoadThread loadThread;
	// max number of items to window
	private int windowSize = 8;
	private final boolean supportsBatch;

	// constructor
	public ImageCache(int cacheId, AbstractMediaSource provider, int cacheSize) {
		this.cacheId = cacheId;
		dataProvider = provider;
		capacity = CoreUtils.clampInt(cacheSize, 100, 1000);  //   100 ~ 1000 사이로 사이즈 정한다.

		items = new CacheItem[capacity];
		itemVersions = new long[capacity];
		requestVersions = new long[capacity];
		Arrays.fill(itemVersions, -1);
		Arrays.fill(requestVersions, -1);
		// Capability 6 is sampled once here; isBatchEnabled also needs capability 7 at call time.
		supportsBatch = provider.hasCapability(6);
	}

	private static Drawable makeDrawable(Context context, CacheItem item,
	                                     Drawable old, Bitmap bitmap) {
		ThumbBitmapDrawable drawable;
		if (old != null && old instanceof ThumbBitmapDrawable) {
			drawable = (ThumbBitmapDrawable) old;
			drawable.setThumbnail(bitmap);
		} else {
			drawable = new ThumbBitmapDrawable(context, bitmap);
		}
		drawable.setSource(item);
		return drawable;
	}

	/**
	 * Binds the item to the view's drawable; returns the drawable only if a new one was created.
	 */
	public static TypedDrawable attach(CacheItem src, ImageView v) {
		Drawable drawable = v.getDrawable();
		boolean created = false;
		ThumbBitmapDrawable mbd;
		if (drawable != null && drawable instanceof ThumbBitmapDrawable) {
			mbd = (ThumbBitmapDrawable) drawable;
		} else {
			mbd = new ThumbBitmapDrawable(v.getContext(), null);
			created = true;
		}
		mbd.setSource(src);
		v.setImageDrawable(mbd);
		return created ? mbd : null;
	}

	/**
	 * Blocks the caller until mainHandler's thread has run function. It must not be called on that
	 * thread, since get() would then wait for a message that thread can no longer handle. An
	 * interrupt yields null, and an exception from function is rethrown wrapped in
	 * RuntimeException.
	 */
	Object runOnMain(Callable function) {
		FutureTask task = new FutureTask(function);
		mainHandler.sendMessage(mainHandler.obtainMessage(MSG_RUN, task));
		try {
			return task.get();
		} catch (InterruptedException e) {
			return null;
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		}
	}


	public static void setBitmap(CacheItem src, ImageView imageView,
	                             Bitmap bitmap) {
		if (null == imageView) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		drawable = makeDrawable(imageView.getContext(), src, drawable, bitmap);

		imageView.setImageDrawable(drawable);
	}

	/**
	 * Slots of positions leaving the window are cleared before they can be reused. E.g. with
	 * capacity 1000, moving [0,1000) to [40,1040) clears positions 0 to 39, whose slots then serve
	 * 1000 to 1039. A disjoint move clears the whole old window.
	 */
	private void setWindow(int start, int end) {
		if (start == loadedStart && end == loadedEnd)
			return;
		int oldStart = loadedStart;
		int oldEnd = loadedEnd;
		synchronized (this) {
			loadedStart = start;
			loadedEnd = end;
		}
		if (start >= oldEnd || oldStart >= end) {
			for (int i = oldStart; i < oldEnd; ++i) {
				clearSlot(i % capacity);
			}
		} else {
			for (int i = oldStart; i < start; ++i) {
				clearSlot(i % capacity);
			}
			for (int i = end; i < oldEnd; ++i) {
				clearSlot(i % capacity);
			}
		}
		// The load thread, if any, is notified only after the slots are cleared.
		if (null != loadThread) {
			loadThread.notifyDirty();
		}
	}

	private void clearSlot(int slotIndex) {
		items[slotIndex] = null;
		itemVersions[slotIndex] = -1;
		requestVersions[slotIndex] = -1;
	}

	/**
	 * Returns the position of the cached item whose source is key, or -1.
	 */
	public int indexOf(ImageSource key) {
		// Scans the loaded window comparing sources by identity and returns the position, not the
		// slot.
		for (int i = loadedStart, n = loadedEnd; i < n; ++i) {
			CacheItem entry = items[i % capacity];
			if (entry != null && key == entry.getSource())
				return i;
		}
		return -1;
	}

	public Drawable makeDrawableAt(Context c, int pos, Drawable old,
	                               Bitmap bitmap) {
		ThumbBitmapDrawable mbbd;
		if (old != null && old instanceof ThumbBitmapDrawable) {
			mbbd = (ThumbBitmapDrawable) old;
			mbbd.setThumbnail(bitmap);
		} else {
			mbbd = new ThumbBitmapDrawable(c, bitmap);
		}
		// getCached returns null outside [rangeStart, rangeEnd), and the drawable then gets a null
		// source.
		mbbd.setSource(getCached(pos));
		return mbbd;
	}

	/**
	 * Items inside the range come straight from getCached with no checks. A position outside the
	 * range but inside the loaded window is returned only when its slot's request generation is
	 * the current generation and the item's version matches the stored one.
	 */
	public CacheItem peek(int pos) {
		CacheItem entry = getCached(pos);
		boolean valid = true;
		if (null == entry && loadedStart <= pos&& pos < loadedEnd) {
			int slotId = pos % items.length;
			entry = items[slotId];
			// check generation and version
			valid = (entry != null)
					&& (generation == requestVersions[slotId])
					&& (entry.getVersion() == itemVersions[slotId]);
			if (!valid)
				entry =  null;
		}
		return entry;
	}

	/**
	 * @param aStart  start position
	 * @param aEnd one past the end position update active window
	 */
	public void setRange(int aStart, int aEnd) {
		// An oversize span keeps aStart and is cut to the capacity, then the end is cut to
		// totalCount; a start past the end is ignored.
		if (aStart == rangeStart && aEnd == rangeEnd)
			return;

		if (aStart > aEnd || aEnd - aStart > items.length || aEnd > totalCount) {
			if (aStart > aEnd)
				return;
			if (aEnd - aStart > items.length)
				aEnd = aStart + items.length;

			if (aEnd > totalCount)
				aEnd = totalCount;
			if (aStart > aEnd)
				return;
		}

		CoreUtils.assertTrue(aStart <= aEnd && aEnd - aStart <= items.length
						&& aEnd <= totalCount);

		final int kCacheSize  = items.length;

		rangeStart = aStart;
		rangeEnd = aEnd;
		// The range is stored even when empty, but an empty range leaves the loaded window as it
		// is.
		if (aStart == aEnd)
			return;

		// center the cache to minimize unnecessary cache churning
		int wantStart = CoreUtils.clampInt((aStart + aEnd) / 2 - kCacheSize / 2, 0,
				Math.max(0, totalCount - kCacheSize));
		int wantEnd = Math.min(wantStart + kCacheSize, totalCount);
		if ((loadedStart <= aStart) && (aEnd <= loadedEnd)
				&& Math.abs(wantStart - (loadedStart)) <= RECENTER_THRESHOLD) {
			return;
		}

		setWindow(wantStart, wantEnd);
	}

	public void setBitmapAt(int pos, ImageView v, Bitmap bitmap) {
		if (null == v) {
			return;
		}
		Drawable drawable = v.getDrawable();
		drawable = makeDrawableAt(v.getContext(), pos, drawable, bitmap);
		v.setImageDrawable(drawable);
	}

	/**
	 * Sets the listener notified of cache changes.
	 */
	public void setListener(CacheListener notifier) {
		listener = notifier;
	}

	public void setProvider(AbstractMediaSource provider) {
		// Ignored while a load thread exists or the provider is null; generation and
		// failedGeneration keep their values.
		if (provider != null && loadThread == null) {
			dataProvider = provider;
			totalCount = 0;
			Arrays.fill(items, null);
			Arrays.fill(itemVersions, -1);
			Arrays.fill(requestVersions, -1);

			rangeStart = 0;
			rangeEnd = 0;
			loadedStart = 0;
			loadedEnd = 0;
		}
	}

	public boolean isBatchEnabled() {
		return supportsBatch && dataProvider != null
				? dataProvider.hasCapability(7)
				: false;
	}

	public CacheItem getItem(int index) {
		CacheItem entry = getCached(index);
		if (null == entry) {
			// On a miss the item is fetched synchronously from the provider on the calling thread.
			ArrayList<CacheItem> items = dataProvider.getItems(index, 1);
			if (items != null && items.size() > 0)
				entry = items.get(0);
		}
		return entry;
	}

	public void startLoading() {
		dataProvider.addChangeListener(changeListener);
		// Any previous loader is terminated before its replacement starts.
		if (loadThread != null) {
			loadThread.terminate();
		}
		loadThread = new LoadThread(this);
		loadThread.start();
	}


	public void updateWindow(int pos, int windowsize) {
		if (windowsize > 0) {
			windowSize = windowsize;
		}
		// While a load thread exists, only the window size is updated.
		if (loadThread != null) {
			return;
		}
		// Same clamping and centring as setRange, but bounded by the provider's current count
		// instead of totalCount; e.g. pos 10 with windowSize 8 asks for [2,18).
		int max = dataProvider.getCount();
		int newStart = Math.max(pos - windowSize, 0);
		int newEnd = Math.min(windowSize + pos, max);
		if (newStart == rangeStart && newEnd == rangeEnd)
			return;
		if (newStart > newEnd || (newEnd - newStart) > items.length
				|| newEnd > max) {
			if (newStart > newEnd)
				return;
			if (newEnd - newStart > items.length)
				newEnd = newStart + items.length;

			if (newEnd > max)
				newEnd = max;
			if (newStart > newEnd)
				return;
		}
		CoreUtils.assertTrue(
				newStart <= newEnd && newEnd - newStart <= items.length
						&& newEnd <= max);

		int size = items.length;
		rangeStart = newStart;
		rangeEnd = newEnd;
		if (newStart == newEnd)
			return;

		// center the cache to minimize unnecessary cache churning
		int wantStart = CoreUtils.clampInt((newStart + newEnd) / 2 - size / 2, 0, Math
				.max(0, max - size));
		int wantEnd = Math.min(wantStart + size, max);
		if ((loadedStart <= newStart) && (newEnd <= loadedEnd)
				&& Math.abs(wantStart - (loadedStart)) <= RECENTER_THRESHOLD) {
			return;
		}

		setWindow(wantStart, wantEnd);
	}


	public boolean hasListener(CacheListener listener) {
		return (listener!=null && this.listener == listener);
	}


	public CacheItem getCached(final int index) {
		if (!inRange(index)) {
			return null;
		}
		return items[index % items.length];
	}


	public void stopLoading() {
		if (null != loadThread) {
			loadThread.terminate();
		}
		loadThread = null;
		dataProvider.removeChangeListener(changeListener);
	}


	public void destroy() {
		stopLoading();
		listener = null;
		// Pending main-thread messages are removed, so queued listener calls are not delivered
		// after destroy.
		if (mainHandler != null)
			mainHandler.removeCallbacksAndMessages(null);
		if (dataProvider != null)
			release();
	}

	/**
	 * Checks if the index is in [{@link #rangeStart}, {@link #rangeEnd}).
	 */
	public boolean inRange(int index) {
		return (index >= rangeStart) && (index < rangeEnd);
	}


	public void release() {
		dataProvider.close();
	}

	// index and range
	public void setPosition(int pos) {  //현재 위치
		if (items == null) {
			return;
		}
		// E.g. pos 3, windowSize 8 and totalCount 100 give setRange(0, 11).
		setRange(Math.max(pos - windowSize, 0), Math.min(windowSize + pos,
				totalCount));
	}

	public ImageSource getDataSource() {
		return dataProvider == null ? null : dataProvider.getSource();
	}

	public int getCacheId() {
		return cacheId;
	}

	public AbstractMediaSource getProvider() {
		return dataProvider;
	}

	public String getKey() {
		return dataProvider == null ? null : dataProvider.getName();
	}

	public int getStart() {
		return rangeStart;
	}

	public String describeRange() {
		return rangeStart + " - " + rangeEnd + ", c: "
				+ loadedStart + " - " + loadedEnd;
	}

	// mode
	public boolean isReady() {
		// Without a provider the cache counts as ready but not loadable.
		return dataProvider != null
				? dataProvider.hasCapability(4)
				: true;
	}

	public boolean isLoadable() {
		return dataProvider != null
				? dataProvider.hasCapability(2)
				: false;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public long getGeneration() {
		return generation;
	}
}
