/*
 * Reacts to RecyclerView scroll callbacks by reading and writing AlbumAdapter's package fields.
 * Each scroll replaces any queued MSG_LOAD with one for the new visible range, delayed during a
 * fast fling. When a fling ends or scrolling goes idle, it loads the range at once. If no finger
 * is down, it also posts MSG_NOTIFY for rows bound before their items were cached and clears busy.
 * It casts the layout manager to LinearLayoutManager.
 */
package kr.co.torsafen.gifcook.adapter;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Tracks scroll speed from how often findFirstVisibleItemPosition() changes, and uses it to delay loads during fast flings.
 */
class ScrollListener extends RecyclerView.OnScrollListener {

    private int lastFirstPosition; // last position of the first visible item
    private long lastScrollTimeMillis; // last time-stamp when the first visible item changed
    final AlbumAdapter adapter;
    private double scrollSpeed; // scroll speed in items/sec

    ScrollListener(AlbumAdapter adapter) {
        super();
        lastFirstPosition = 0;
        lastScrollTimeMillis = 0;
        scrollSpeed = 0;
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Compares against the adapter's previous state, which is why scrollState is updated only
        // at the end of this method.
        boolean flingEnded = adapter.scrollState == RecyclerView.SCROLL_STATE_SETTLING
                && newState != RecyclerView.SCROLL_STATE_SETTLING;
        boolean isIdle = newState == RecyclerView.SCROLL_STATE_IDLE;

        if (!flingEnded && !isIdle) {
            // Entering a fling drops queued loads, and onScrolled then queues new ones with the
            // speed-based delay.
            if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                adapter.handler.removeMessages(AlbumAdapter.MSG_LOAD);
            }
        } else {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (null == layoutManager) return;
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            adapter.handler.removeMessages(AlbumAdapter.MSG_LOAD);
            adapter.scheduleLoad(start, end, 0);
            // While a finger is still down, the rebind and busy clear wait for a later idle or
            // fling end.
            if (adapter.isTouchIdle) {
                if (0 < adapter.pendingCount) {
                    // The count covers every visible row. For example, first 5 and last 12 give a
                    // start of 5 and a count of 8.
                    Message msg = adapter.handler.obtainMessage(AlbumAdapter.MSG_NOTIFY,
                                                                start,
                                                                end - start + 1,
                                                                adapter);
                    adapter.handler.sendMessage(msg);
                    adapter.pendingCount = 0;
                }
                if (null != adapter.loadCallback) adapter.loadCallback.onBusyChanged(false);
            }
        }
        adapter.scrollState = newState;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (null == layoutManager) return;

        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();

        if (lastFirstPosition != firstPos) {
            long now = System.currentTimeMillis();
            // Treats each change of the first visible position as one item. For example, a change
            // 100 ms after the previous one gives 10 items/sec. The first change after
            // construction measures from time 0 and so reads as nearly zero, and a zero interval
            // gives infinity, which counts as fast.
            scrollSpeed = 1.0 / (now - lastScrollTimeMillis) * 1000;
            lastFirstPosition = firstPos;
            lastScrollTimeMillis = now;
        }

        if (null != adapter.cache) {
            adapter.handler.removeMessages(AlbumAdapter.MSG_LOAD);
            // delay loading while flinging fast
            adapter.scheduleLoad(firstPos, lastPos + 1,
                                 (RecyclerView.SCROLL_STATE_SETTLING == adapter.scrollState
                                  && scrollSpeed >= 5.0)
                                     ? AlbumAdapter.SCROLL_DELAY_MS
                                     : 0);
        } else {
            // Without a cache, only stale queued loads are dropped.
            adapter.handler.removeMessages(AlbumAdapter.MSG_LOAD);
        }
    }
}
