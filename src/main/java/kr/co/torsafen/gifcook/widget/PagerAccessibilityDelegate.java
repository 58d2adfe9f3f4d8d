/*
 * Exposes the pager to accessibility services. It reports the pager's class name and whether it
 * can scroll, and offers forward and backward scroll actions only when the pager can move that
 * way. It carries those actions out by stepping the current item by one. It reads the pager's
 * adapter and current item directly, so every answer reflects the pager's state at call time.
 */
package kr.co.torsafen.gifcook.widget;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {
  final FotoViewPager pager;

  PagerAccessibilityDelegate(FotoViewPager pager) {
    this.pager = pager;
  }

  /**
   * Scrollable means at least two pages; with no adapter or only one page there is nothing to
   * swipe to.
   */
  private boolean hasMultiplePages() {
    return pager.adapter != null && pager.adapter.getCount() > 1;
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
    super.onInitializeAccessibilityNodeInfo(view, info);
    info.setClassName(FotoViewPager.class.getName());
    info.setScrollable(hasMultiplePages());
    if (pager.canScrollHorizontally(1))
      info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
    if (pager.canScrollHorizontally(-1))
      info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
  }

  @Override
  public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(view, event);
    event.setClassName(FotoViewPager.class.getName());
    AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
    record.setScrollable(hasMultiplePages());
    // The index range is filled only for scroll events and only when an adapter exists; from and
    // to both equal the current item, so page 3 of 10 reports 3 to 3 with a count of 10.
    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && pager.adapter != null) {
      record.setItemCount(pager.adapter.getCount());
      record.setFromIndex(pager.currentItem);
      record.setToIndex(pager.currentItem);
    }
  }

  @Override
  public boolean performAccessibilityAction(View view, int action, Bundle bundle) {
    // The base delegate handles the action first; only if it declines are the scroll actions
    // tried, and a scroll the pager cannot make returns false.
    if (!super.performAccessibilityAction(view, action, bundle)) {
      switch (action) {
        case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD:
          if (pager.canScrollHorizontally(1)) {
            pager.setCurrentItem(1 + pager.currentItem);
            return true;
          }
          break;
        case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD:
          if (pager.canScrollHorizontally(-1)) {
            pager.setCurrentItem(-1 + pager.currentItem);
            return true;
          }
          break;
      }
      return false;
    }
    else {
      return true;
    }
  }
}
