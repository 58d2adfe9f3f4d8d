package kr.co.torsafen.gifcook.widget;

class ScrollStopRunnable implements Runnable {
  final FotoViewPager pager;
	
  ScrollStopRunnable(FotoViewPager fotoviewpager) {
    pager = fotoviewpager;
  }

  public void run() {
    // Resets the scroll state to 0 before the pager populates its pages again.
    pager.setScrollState(0);
    pager.populate();
  }
}
