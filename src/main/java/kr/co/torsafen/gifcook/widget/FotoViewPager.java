/*
 * Extends ViewPager so the viewer can fix a start page before any adapter exists and can read the
 * adapter, page and scroll state from fields. setAdapter moves the data set observer from the old
 * adapter to the new one and applies the pending start page. The setCurrentItem overrides, the
 * page listener and dataSetChanged refresh currentItem after ViewPager has acted. Instance state
 * is wrapped in SavedState, and restoring it refreshes currentItem as well.
 */
package kr.co.torsafen.gifcook.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The horizontal pager of the full-screen viewer: the support ViewPager with a start page that
 * can be set before the first adapter, this package's page change listeners, accessibility
 * delegate and insets listener. adapter and currentItem follow the pager's state.
 */
public class FotoViewPager extends ViewPager {

  static final int[] LAYOUT_ATTRS = new int[] {android.R.attr.layout_gravity};

  /**
   * Mirrors the adapter that was last set, so the observer can be unregistered from it later.
   */
  PagerAdapter adapter;
  int currentItem;
  /**
   * The scroll state the pager last reported to its page change listeners.
   */
  int scrollState = SCROLL_STATE_IDLE;
  /**
   * The page the next setAdapter starts on, or -1.
   */
  private int initialItem = -1;
  private final PagerDataSetObserver dataSetObserver = new PagerDataSetObserver(this);

  public FotoViewPager(Context context) {
    super(context);
    init();
  }

  public FotoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    ViewCompat.setAccessibilityDelegate(this, new PagerAccessibilityDelegate(this));
    ViewCompat.setOnApplyWindowInsetsListener(this, new WindowInsetsListener(this));
    addOnPageChangeListener(new StateListener());
  }

  /**
   * Before the first adapter, ViewPager ignores setCurrentItem; this page is taken by the next
   * setAdapter instead.
   */
  public void setCurItemBeforeInitialLoad(int item) {
    initialItem = item;
  }

  @Override
  public void setAdapter(PagerAdapter newAdapter) {
    if (null != adapter) {
      // The old adapter drops the observer before the switch, so its later changes no longer reach
      // this pager.
      adapter.unregisterDataSetObserver(dataSetObserver);
    }
    super.setAdapter(newAdapter);
    adapter = newAdapter;
    if (null != adapter) {
      adapter.registerDataSetObserver(dataSetObserver);
      if (initialItem >= 0) {
        // Set after super.setAdapter, once the pager has an adapter to page through; no scrolling
        // animation is shown.
        setCurrentItem(initialItem, false);
      }
    }
    // Cleared even when the adapter is null, so a start page serves only one setAdapter call.
    initialItem = -1;
    // Read back from ViewPager, which clamps the page to the adapter's range: a start page of 10
    // with 4 pages becomes 3.
    currentItem = getCurrentItem();
  }

  @Override
  public void setCurrentItem(int item) {
    super.setCurrentItem(item);
    currentItem = getCurrentItem();
  }

  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
    super.setCurrentItem(item, smoothScroll);
    currentItem = getCurrentItem();
  }

  /**
   * Called after ViewPager has taken the adapter's change in, which may have moved its page.
   */
  void dataSetChanged() {
    currentItem = getCurrentItem();
  }

  // dataSetChanged, setScrollState and populate serve this package's pager parts; ViewPager's
  // package-private methods of the same names stay its own.
  void setScrollState(int state) {
    scrollState = state;
  }

  /**
   * ViewPager populates its pages on every measure pass.
   */
  void populate() {
    // requestLayout leads to a measure pass, and that pass repopulates the pages.
    requestLayout();
  }

  @Override
  public Parcelable onSaveInstanceState() {
    return new SavedState(super.onSaveInstanceState());
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // A state that this class did not write goes straight to ViewPager.
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }
    // ViewPager gets its own state unwrapped, and then currentItem is read from the restored
    // pager.
    super.onRestoreInstanceState(((SavedState) state).getSuperState());
    currentItem = getCurrentItem();
  }

  /**
   * Keeps currentItem and scrollState in step with the pager's own page changes.
   */
  private class StateListener extends SimpleOnPageChangeListener {
    @Override
    public void onPageSelected(int position) {
      currentItem = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      setScrollState(state);
    }
  }

  /**
   * Wraps ViewPager's own state, which holds the page and the adapter's state.
   */
  public static class SavedState extends AbsSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR =
        ParcelableCompat.newCreator(new SavedStateCreator());

    SavedState(Parcelable superState) {
      super(superState);
    }

    /**
     * Used when the state is read back from a Parcel.
     */
    SavedState(Parcel in, ClassLoader loader) {
      super(in, loader);
    }
  }
}
