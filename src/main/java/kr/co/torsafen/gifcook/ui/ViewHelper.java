/*
 * Thin static wrappers over View, Activity and LayoutInflater calls and the support
 * ResourcesCompat and ViewCompat calls, so callers need no version checks for backgrounds,
 * drawables and colours.
 */
package kr.co.torsafen.gifcook.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Static helpers for finding, inflating and decorating views.
 */
public class ViewHelper {

	// A utility class, it must not be instantiated!
	private ViewHelper() {}

	public static ViewGroup.LayoutParams getLayoutParams(View view) {
		return view.getLayoutParams();
	}

	/**
	 * The view must sit in a parent whose layout params carry margins, or the cast throws.
	 */
	public static ViewGroup.MarginLayoutParams getMarginLayoutParams(View view) {
		return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
	}

	/**
	 * Sets the visibility of each view with one of the ids. A null array or an id with no view
	 * changes nothing.
	 */
	public static void applyVisibility(Activity activity, int[] ids, int visibility) {
		if (null == ids) return;
		for (int id : ids) {
			// Each id is looked up in the whole activity window.
			View view = activity.findViewById(id);
			if (null != view) view.setVisibility(visibility);
		}
	}

	/**
	 * The view is created with the parent's layout params but is not attached to it.
	 */
	public static View inflate(ViewGroup parent, int layoutRes) {
		// With attachToRoot false, the parent only supplies the layout params and the caller adds
		// the view.
		return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
	}

	public static View findView(View root, int id) {
		return root.findViewById(id);
	}

	public static View findView(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/**
	 * The drawable is loaded for the theme (null for none) and set to the level before it becomes
	 * the background.
	 */
	public static void setBackground(View view, Context context, int drawableRes, int level,
	                                 Resources.Theme theme) {
		Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), drawableRes, theme);
		// The level picks the state of level-based drawables such as LevelListDrawable.
		if (null != drawable) drawable.setLevel(level);
		// A null drawable clears the background.
		ViewCompat.setBackground(view, drawable);
	}

	public static int getColor(Resources resources, int colorRes, Resources.Theme theme) {
		// The theme resolves themed colour state lists; passing null uses no theme.
		return ResourcesCompat.getColor(resources, colorRes, theme);
	}
}
