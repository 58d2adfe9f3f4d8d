/*
 * Records in isTouchIdle whether the latest touch event ended the gesture with an up or cancel,
 * which ScrollListener reads before rebinding rows. When the finger lifts and no fling is
 * settling, it replaces any queued load with an immediate load of the visible range. It returns
 * false, so the RecyclerView still processes the touch for scrolling.
 */
package kr.co.torsafen.gifcook.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {

    final AlbumAdapter albumAdapter;

    ScrollTouchListener(AlbumAdapter adapter) {
        albumAdapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        albumAdapter.isTouchIdle = (MotionEvent.ACTION_UP == event.getActionMasked() ||
                                    MotionEvent.ACTION_CANCEL == event.getActionMasked());
        if (albumAdapter.isTouchIdle && RecyclerView.SCROLL_STATE_SETTLING != albumAdapter.scrollState) {
            RecyclerView recyclerView = (RecyclerView) albumAdapter.recyclerRef.get();
            if (null != recyclerView) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (null != layoutManager) {
                    albumAdapter.handler.removeMessages(AlbumAdapter.MSG_LOAD);
                    albumAdapter.scheduleLoad(layoutManager.findFirstVisibleItemPosition(),
                                              layoutManager.findLastVisibleItemPosition(),
                                              0);
                }
            }
        }
        return false;
    }
}
