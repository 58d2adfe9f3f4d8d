package kr.co.torsafen.gifcook.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppInfo {
	public CharSequence label; ///< 앱 이름
	public String packageName; ///< 패키지 명
	public Drawable icon; ///< 아이콘

	public boolean anyPackage; ///< 임의의 패키지를 지원하는 앱

	/**
	 * The package name doubles as the label.
	 */
	public AppInfo(String packageName, Drawable icon) {
		this(packageName, packageName, icon);
	}

	public AppInfo(String packageName, CharSequence label, Drawable icon) {
		this.packageName = packageName;
		this.label = label;
		this.icon = icon;
		this.anyPackage = false;
	}

	/**
	 * Get AppInfo from package name
	 *
	 * @param pm PackageManager
	 * @param packageName 패키지 명
	 * @param iconSize 아이콘 사이즈
	 * @return AppInfo, null if packageName not found
	 */
	public static AppInfo fromPackageName(Context context, PackageManager pm, String packageName, int iconSize) {
		AppInfo appInfo = null;
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			appInfo = new AppInfo(packageName,
					pm.getApplicationLabel(ai),
					ShareTargetList.resizeIcon(context, pm.getApplicationIcon(ai), iconSize));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * 실행 시 인텐트에 패키지를 지정하지 않도록 한다.
	 * @return 메소드 체인을 위한 자기 자신
	 */
	public AppInfo setAnyPackage() {
		this.anyPackage = true;
		return this;
	}

	/**
	 * Null context or intent is ignored. The intent is changed in place: a package is set unless
	 * anyPackage, and a flag is added.
	 */
	public void launch(Context context, Intent intent) {
		if (context == null || intent == null) return;

		Context appContext = context.getApplicationContext();
		if (appContext.getResources() != null) {
			if (anyPackage == false) {
				intent.setPackage(packageName);
			}
			// Starting from the application context, not an Activity, requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}

	}
}
