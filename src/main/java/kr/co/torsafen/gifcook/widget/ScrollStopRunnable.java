/*
 * Deferred task that sets the pager's scroll state to idle and then calls its populate method.
 */
package kr.co.torsafen.gifcook.widget;

import android.support.v4.view.ViewPager;

class ScrollStopRunnable implements Runnable {
  final FotoViewPager pager;
	
  ScrollStopRunnable(FotoViewPager pager) {
    this.pager = pager;
  }

  public void run() {
    pager.setScrollState(ViewPager.SCROLL_STATE_IDLE);
    pager.populate();
  }
}
