package kr.co.torsafen.gifcook.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppLauncher {

	/**
	 * Check if package is installed
	 *
	 * @param context Activity or something as a Context
	 * @param pm PackageManager
	 * @param packageName Package name
	 * @return true, if the package is installed.
	 */
	public static boolean isPackageInstalled(Context context, PackageManager pm, String packageName) {
		try {
			if (pm == null) {
				pm = context.getPackageManager();
				if (pm == null) return false;
			}
			pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Launch or open market for package
	 *
	 * @param context Activity or something as a Context
	 * @param packageName Package name (targetPackage)
	 * @return result, true if it launched successfully
	 */
	public static boolean launchOrOpenMarket(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();

		Intent intent = null;
		if (isPackageInstalled(context, pm, packageName)) {
			intent = pm.getLaunchIntentForPackage(packageName);
			if (intent != null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			// This intent has no FLAG_ACTIVITY_NEW_TASK, so pass an Activity context. If the start
			// fails, for example because no app handles market URIs, false is returned.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}
		if (intent != null) {
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}
}
