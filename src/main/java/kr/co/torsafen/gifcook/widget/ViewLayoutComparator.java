/*
 * Orders child views so that non-decor children come before decor ones, and within each group by
 * ascending child index.
 */
package kr.co.torsafen.gifcook.widget;

import android.view.View;

import java.util.Comparator;

class ViewLayoutComparator implements Comparator {

	public int compareDecorOrder(View lhs, View rhs) {
		PagerLayoutParams lhsParams = (PagerLayoutParams) lhs.getLayoutParams();
		PagerLayoutParams rhsParams = (PagerLayoutParams) rhs.getLayoutParams();
		// Each child's layout params must be PagerLayoutParams, because both are cast without a
		// check.
		if (lhsParams.isDecor != rhsParams.isDecor)
			return !lhsParams.isDecor ? -1 : 1;
		else
			return lhsParams.childIndex - rhsParams.childIndex;
	}

	public int compare(Object obj, Object obj1) {
		return compareDecorOrder((View) obj, (View) obj1);
	}
}
