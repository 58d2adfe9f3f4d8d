/*
 * Runs AlbumAdapter's queued work on the Looper of the thread that creates it, which is the thread
 * that built the adapter. Because MSG_LOAD and MSG_NOTIFY are distinct codes, callers can replace
 * pending loads with removeMessages without dropping notifications.
 */
package kr.co.torsafen.gifcook.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import daydream.core.cache.ImageCache;

class LoadHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case AlbumAdapter.MSG_LOAD: { // load a range into the cache
                ImageCache cache = (ImageCache) msg.obj;
                // arg1 and arg2 are the clamped start and end from scheduleLoad.
                if (null != cache) cache.setRange(msg.arg1, msg.arg2);
            }
            break;
            case AlbumAdapter.MSG_NOTIFY: { // notify the adapter of a changed range
                RecyclerView.Adapter adapter = (RecyclerView.Adapter) msg.obj;
                // arg1 is the first position and arg2 the count, so an empty or negative range is
                // skipped.
                if (null != adapter && 0 < msg.arg2) {
                    adapter.notifyItemRangeChanged(msg.arg1, msg.arg2);
                }
            }
            break;
            default:
                break;
        }
    }
}
