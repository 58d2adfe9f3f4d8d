/*
 * Delivers ImageCache's messages on the Looper thread that built the cache. Content and loading
 * changes go to the cache's listener, tagged with its cacheId and with the generation from the
 * message, or the current generation when that is null.
 */
package daydream.core.cache;

import android.os.Message;

class MainThreadHandler extends MainHandler {
	final ImageCache outer;

	MainThreadHandler(ImageCache cache) {
		outer = cache;
	}

	// message types 1, 2 and 3 are ImageCache's
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case ImageCache.MSG_CONTENT_CHANGED:
				if (outer.listener != null) {
					Long val = (Long) message.obj;
					if (val == null)
						val = outer.generation;
					// The long generation is narrowed to int for the listener.
					outer.listener.onContentChanged(outer.cacheId, (int) (long) val);
				}
				break;
			case ImageCache.MSG_LOADING_CHANGED:
				if (outer.listener != null) {
					Long val = (Long) message.obj;
					// arg1 is 1 when loading starts; a finish reports failure while failedGeneration is
					// not -1.
					boolean failed = outer.failedGeneration != -1;
					if (val == null)
						val = outer.generation;
					if (message.arg1 != 0)
						outer.listener.onLoadingStarted(outer.cacheId, val);
					else
						outer.listener.onLoadingFinished(outer.cacheId, failed, val);
				}
				break;
			case ImageCache.MSG_RUN:
				((Runnable) message.obj).run();
				break;
			default:
				break;
		}
	}
}
