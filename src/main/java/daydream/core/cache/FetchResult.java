/*
 * Carries one batch request from the main thread to the load thread, and the fetched items back.
 */
package daydream.core.cache;

import java.util.ArrayList;

/**
 * The next batch for the load thread: the source generation and size it was read against, and
 * the positions to fetch (at most 64). The thread fills items from the provider.
 */
class FetchResult {
	long generation;
	int totalCount;
	int start;
	int count;
	ArrayList items;
}
