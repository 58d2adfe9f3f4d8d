package kr.co.torsafen.gifcook.widget;

import android.support.v4.view.PagerAdapter;

/**
 * Used internally to monitor when adapters are switched.
 */
/*package*/interface OnAdapterChangeListener {
  /**
   * Gets both the replaced adapter and its replacement in one call.
   */
  void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
}
