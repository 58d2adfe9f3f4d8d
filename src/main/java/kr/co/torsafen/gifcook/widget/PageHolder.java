package kr.co.torsafen.gifcook.widget;

import android.view.View;

/**
 * A {@link PageHolder} is the object representing the view for an item in the pager.<br>
 * This holder stores a reference to the inflated {@link View} for lookup when necessary.
 */
public class PageHolder {
  /**
   * The {@link View} this {@link PageHolder} is holding.
   */
  public final View view;

  /**
   * The view is fixed for the holder's lifetime and goes with it to every position it is reused
   * for.
   */
  public PageHolder(@android.support.annotation.NonNull View view) {
    this.view = view;
  }
}
