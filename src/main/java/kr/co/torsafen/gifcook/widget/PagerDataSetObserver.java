/*
 * Sends both adapter change and invalidation to the pager's dataSetChanged, so the two
 * notifications are handled the same way.
 */
package kr.co.torsafen.gifcook.widget;

import android.database.DataSetObserver;

class PagerDataSetObserver extends DataSetObserver {
  final FotoViewPager pager;

  PagerDataSetObserver(FotoViewPager pager) {
    this.pager = pager;
  }

  public void onChanged() {
    pager.dataSetChanged();
  }

  public void onInvalidated() {
    pager.dataSetChanged();
  }
}
