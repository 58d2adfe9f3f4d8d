package kr.co.torsafen.gifcook.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SystemBarHelper {

	// A utility class, it must not be instantiated!
	private SystemBarHelper() {}

	private static int getStatusBarHeight(Context context) {
		return getDimenHeight(context, "status_bar_height");
	}

	/**
	 * Looks up a framework dimension by name; returns 0 when the resource does not exist on this
	 * device.
	 */
	private static int getDimenHeight(Context context, String name) {
		int height = 0;
		int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
		if (resourceId > 0) {
			height = context.getResources().getDimensionPixelSize(resourceId);
		}
		return height;
	}

	/**
	 * Add top margin to align view below status bar (for KitKat and later)
	 * 상태 표시줄 아래에 뷰를 정렬 할 마진을 추가한다.
	 */
	public static void addStatusBarMargin(View view) {
		// Adds to the existing margin, so calling this twice adds the status bar height twice.
		// Below KitKat nothing changes.
		if (isKitKatOrLater()) { // KitKat and later
			ViewGroup.MarginLayoutParams lp = ViewHelper.getMarginLayoutParams(view);
			lp.topMargin += getStatusBarHeight(view.getContext());
		}
	}

	/**
	 * Add padding to align view below status bar (for KitKat and later)
	 * 상태 표시줄 아래에 뷰를 정렬하는 패딩을 추가한다.
	 * @param increaseHeight view의 높이를 상태 표시줄 만큼 증가 여부. true = 증가, false = 패딩만 추가할 경우
	 */
	public static void addStatusBarPadding(View view, boolean increaseHeight) {
		// Padding is added on top of the current padding, so repeated calls add up.
		if (isKitKatOrLater()) { // KitKat and later
			int statusBarHeight = getStatusBarHeight(view.getContext());
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
			// Expects a fixed pixel height. For example, 48 px with a 24 px status bar becomes 72
			// px, so the content keeps its 48 px below the padding.
			if (increaseHeight) {
				// imitate padding behavior by adjusting layout params (for some layouts)
				// 서브 레이아웃 (일부 레이아웃)의 동작을 모방
				ViewGroup.LayoutParams lp = ViewHelper.getLayoutParams(view);
				lp.height += statusBarHeight;
			}
		}
	}

	private static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Returns 0 when a permanent menu key or a back key is reported. It also returns 0 in
	 * landscape on screens smaller than large. Otherwise it reads the matching framework
	 * dimension.
	 */
	private static int getNavBarHeight(Context context) {
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		// If menu and back keys (hard or soft) are available - there is no navigation bar.
		if (!hasMenuKey && !hasBackKey) {
			boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			boolean largeScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
			String resourceName = null;
			if (portrait) {
				resourceName = "navigation_bar_height";
			} else if (largeScreen) {
				resourceName = "navigation_bar_height_landscape";
			}
			return resourceName == null ? 0 : getDimenHeight(context, resourceName);
		}
		return 0;
	}

	/**
	 * Bottom padding grows by the navigation bar height, which is 0 when no bar is detected.
	 */
	public static void addNavBarPadding(View view) {
		if (isKitKatOrLater()) { // KitKat and later
			int navBarHeight = getNavBarHeight(view.getContext());
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
					view.getPaddingRight(), view.getPaddingBottom() + navBarHeight);
		}
	}

	public static void addNavBarMargin(View view) {
		if (isKitKatOrLater()) { // KitKat and later
			ViewGroup.MarginLayoutParams lp = ViewHelper.getMarginLayoutParams(view);
			lp.bottomMargin += getNavBarHeight(view.getContext());
		}
	}

}
