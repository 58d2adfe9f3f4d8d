/*
 * Plain mutable record grouping a media source, a cached item, a generation, start, flags and
 * count.
 */
package daydream.core.cache;

import daydream.core.data.AbstractMediaSource;
import daydream.core.data.CacheItem;

class CacheEntry {
	public AbstractMediaSource provider;
	public CacheItem item;
	public long generation;
	public int start;
	public int flags;
	public int count;
}
