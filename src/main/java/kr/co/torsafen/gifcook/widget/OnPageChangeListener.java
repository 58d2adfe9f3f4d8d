/*
 * Re-declares the support pager listener's three callbacks: the selected page, scroll progress as
 * page, fraction and pixels, and scroll state.
 */
package kr.co.torsafen.gifcook.widget;

import android.support.v4.view.ViewPager;

public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {

  public void onPageSelected(int position);

  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

  public void onPageScrollStateChanged(int state);
}
