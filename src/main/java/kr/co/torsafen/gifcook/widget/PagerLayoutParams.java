/*
 * Per-child layout parameters for the pager; the no-argument form fills the parent in both
 * directions.
 */
package kr.co.torsafen.gifcook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

public class PagerLayoutParams extends ViewGroup.LayoutParams {

  public int gravity;
  /*package*/int position;
  public boolean isDecor;
  /*package*/int childIndex;
  /*package*/float weight = 0F;
  boolean needsMeasure;

  public PagerLayoutParams() {
    super(MATCH_PARENT, MATCH_PARENT);
  }

  public PagerLayoutParams(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Gravity comes from index 0 of the pager's layout attribute array and is top when unset; the
    // array is recycled once it is read.
    TypedArray a = context.obtainStyledAttributes(attrs, FotoViewPager.LAYOUT_ATTRS);
    gravity = a.getInteger(0, Gravity.TOP);
    a.recycle();
  }
}
