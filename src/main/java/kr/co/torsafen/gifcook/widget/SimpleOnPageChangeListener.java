package kr.co.torsafen.gifcook.widget;

/**
 * Simple implementation of the {@link OnPageChangeListener} interface with stub
 * implementations of each method. Extend this if you do not intend to override
 * every method of {@link OnPageChangeListener}.
 */
public class SimpleOnPageChangeListener implements OnPageChangeListener {

  /**
   * Empty bodies, so any event a subclass does not override is dropped.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}
