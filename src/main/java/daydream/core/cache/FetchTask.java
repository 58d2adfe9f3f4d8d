package daydream.core.cache;

import java.util.concurrent.Callable;

class FetchTask implements Callable {

	private final long token;
	final ImageCache outer;

	public FetchTask(ImageCache cache, long token) {
		outer = cache;
		this.token = token;
	}

	/**
	 * Returns null if failedGeneration already equals token. Otherwise it returns the first loaded slot not
	 * yet requested for the token, with at most 64 items, e.g. window [100,400) requested up to
	 * 163 gives start 164, count 64.
	 */
	public FetchResult compute() {
		// Check if we can stop early
		if (outer.failedGeneration == token) return null;
		FetchResult result = new FetchResult();
		result.generation = outer.generation;
		result.totalCount = outer.totalCount;

		long[] genRequest = outer.requestVersions;
		for (int i = outer.loadedStart, n = outer.loadedEnd; i < n; i++) {
			// first slot not yet requested for this token; fetch at most 64 items from it
			if (genRequest[i % outer.capacity] != token) {
				result.start = i;
				result.count = Math.min(ImageCache.FETCH_BATCH_SIZE, n - i);
				return result;
			}
		}

		// Every slot has been requested: null if generation matches the token, else a result with
		// no start or count set.
		return outer.generation == token ? null : result;
	}

	@Override
	public Object call() {
		return compute();
	}
}
