/*
 * Builds the list of share targets in the order of a string array and launches one of them by
 * position. loadTargets has to run before the list has any entries. For a position outside the
 * list, getItem returns null and launchTarget does nothing.
 */
package kr.co.torsafen.gifcook.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The share targets: the apps of a string-array of package names that are installed and take
 * ACTION_SEND of the mime type, each with its icon resized.
 */
public class ShareTargetList {
	private final Context context;
	private final String mimeType;
	private final int iconSize;
	private final List<AppInfo> targets = new ArrayList<>();

	/**
	 * The spacing (dp) between the grid's cells is the grid's own; icons are iconSizePx square.
	 */
	public ShareTargetList(Context context, String mimeType, int iconSizePx, int spacingDp) {
		this.context = context;
		this.mimeType = mimeType;
		this.iconSize = iconSizePx;
	}

	public void loadTargets(int arrayRes) {
		// Cleared first, so a reload replaces the list instead of adding duplicates.
		targets.clear();
		PackageManager pm = context.getPackageManager();
		for (String packageName : context.getResources().getStringArray(arrayRes)) {
			// setPackage limits the query to that one app, so an empty result means the app is
			// missing or cannot take the type.
			Intent send = new Intent(Intent.ACTION_SEND).setType(mimeType).setPackage(packageName);
			if (pm.queryIntentActivities(send, 0).isEmpty()) continue;
			AppInfo info = AppInfo.fromPackageName(context, pm, packageName, iconSize);
			// A null AppInfo is skipped.
			if (info != null) targets.add(info);
		}
	}

	/**
	 * Sends the intent to the app at the position.
	 */
	public void launchTarget(int position, Intent shareIntent) {
		AppInfo info = getItem(position);
		if (info != null) info.launch(context, shareIntent);
	}

	public int getCount() {
		return targets.size();
	}

	public AppInfo getItem(int position) {
		return (0 <= position && position < targets.size()) ? targets.get(position) : null;
	}

	public static Drawable resizeIcon(Context context, Drawable icon, int sizePx) {
		Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// This sets the bounds of the icon that was passed in, so that drawable keeps the new
		// bounds afterwards.
		icon.setBounds(0, 0, sizePx, sizePx);
		icon.draw(canvas);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
