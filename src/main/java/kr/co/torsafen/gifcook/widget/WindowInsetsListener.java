/*
 * Handles window insets for the pager. It first applies the view's default handling, then passes
 * the remaining insets to every child. For each edge it reports back the smallest value any child
 * returned, capped by the applied value. One Rect field is reused across calls to hold the running
 * minimum.
 */
package kr.co.torsafen.gifcook.widget;

import android.graphics.Rect;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

class WindowInsetsListener implements OnApplyWindowInsetsListener {
  final FotoViewPager pager;
  private final Rect insetsRect;

  WindowInsetsListener(FotoViewPager pager) {
    this.pager = pager;
    insetsRect = new Rect();
  }

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(view, insets);
		// Consumed insets are returned unchanged, and the children are not visited.
		if (applied.isConsumed())
			return applied;
		else {
			Rect insetsRect = this.insetsRect;
			insetsRect.left = applied.getSystemWindowInsetLeft();
			insetsRect.top = applied.getSystemWindowInsetTop();
			insetsRect.right = applied.getSystemWindowInsetRight();
			insetsRect.bottom = applied.getSystemWindowInsetBottom();
			// 자식들에게 전달한 결과 중 가장 작은 값을 남긴다.
			int i = 0;
			// Each child receives the same applied insets, not what the previous child returned;
			// tops of 24 and 0 from two children leave a top of 0.
			for (int j = pager.getChildCount(); i < j; i++) {
				WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i), applied);
				insetsRect.left = Math.min(childInsets.getSystemWindowInsetLeft(), insetsRect.left);
				insetsRect.top = Math.min(childInsets.getSystemWindowInsetTop(), insetsRect.top);
				insetsRect.right = Math.min(childInsets.getSystemWindowInsetRight(), insetsRect.right);
				insetsRect.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), insetsRect.bottom);
			}

			return applied.replaceSystemWindowInsets(insetsRect.left, insetsRect.top, insetsRect.right, insetsRect.bottom);
		}
	}
}
