package kr.co.torsafen.gifcook.widget;

import android.view.View;

import java.util.Comparator;

class ViewLayoutComparator implements Comparator {

	/**
	 * Non-decor views sort before decor views. Within each group the order follows childIndex,
	 * ascending.
	 */
	public int compareDecorOrder(View view, View view1) {
		PagerLayoutParams view1FPagerLayoutParams = (PagerLayoutParams) view.getLayoutParams();
		PagerLayoutParams view2FPagerLayoutParams = (PagerLayoutParams) view1.getLayoutParams();
		if (view1FPagerLayoutParams.isDecor != view2FPagerLayoutParams.isDecor)
			return !view1FPagerLayoutParams.isDecor ? -1 : 1;
		else
			return view1FPagerLayoutParams.childIndex - view2FPagerLayoutParams.childIndex;
	}

	public int compare(Object obj, Object obj1) {
		return compareDecorOrder((View) obj, (View) obj1);
	}
}
