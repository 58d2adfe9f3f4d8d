/*
 * ImageView that measures with its width spec for both dimensions, so when the width is exact the
 * height equals it and the view is square.
 */
package kr.co.torsafen.gifcook.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Use the width spec for both dimensions to keep the view square.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
