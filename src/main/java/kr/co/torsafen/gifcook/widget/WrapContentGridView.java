/*
 * GridView whose measured width is set to exactly fit numColumns columns plus their spacing and
 * list padding, while the height GridView measured is kept. The column count comes from
 * android:numColumns or setNumColumns. A count of 0, or a negative one such as AUTO_FIT, leaves
 * GridView's own width.
 */
package kr.co.torsafen.gifcook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import java.lang.reflect.Field;

/**
 * Simple implementation of a GridView that has a fixed number of columns and is wrap content.
 */
public class WrapContentGridView extends GridView {
  private int numColumns = 0;
  /**
   * -1 marks the reflected values as not yet read.
   */
  private int horizontalSpacing = -1;
  private int columnWidth = -1;

  public WrapContentGridView(Context context) {
    super(context);
  }

  public WrapContentGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public WrapContentGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    int attrArray[] = {
        android.R.attr.numColumns
    };
    TypedArray array = context.obtainStyledAttributes(attrs, attrArray);
    // Defaults to one column when the attribute is absent; the Context-only constructor skips this
    // and leaves 0.
    numColumns = array.getInt(0, 1);
    array.recycle();
  }

  private void getFieldDataByReflect() {
    if (horizontalSpacing < 0) {
      try {
        Field horizontalSpacingField = GridView.class.getDeclaredField("mHorizontalSpacing");
        horizontalSpacingField.setAccessible(true);
        horizontalSpacing = horizontalSpacingField.getInt(this);
        Field columnWidthField = GridView.class.getDeclaredField("mColumnWidth");
        columnWidthField.setAccessible(true);
        columnWidth = columnWidthField.getInt(this);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (numColumns > 0) {
      int requiredWidth = 0;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        // For 3 columns of 100 px, spacing 8 and padding 10 on each side: 300 + 16 + 20 = 336.
        requiredWidth = numColumns * getColumnWidth() + (numColumns - 1) * getHorizontalSpacing() + getListPaddingLeft() + getListPaddingRight();
      } else {
        // getColumnWidth and getHorizontalSpacing arrived in JELLY_BEAN, so older releases read
        // GridView's private fields by reflection, once, behind the horizontalSpacing < 0 check.
        getFieldDataByReflect();
        requiredWidth = numColumns * columnWidth + (numColumns - 1) * horizontalSpacing + getListPaddingLeft() + getListPaddingRight();
      }
      setMeasuredDimension(requiredWidth, getMeasuredHeight());
    }
  }

  @Override
  public void setNumColumns(int columns) {
    super.setNumColumns(columns);
    numColumns = columns;
  }
}
