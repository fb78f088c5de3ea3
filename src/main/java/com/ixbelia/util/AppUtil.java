/*
 * Reads the installed versionName from the package manager.
 */
package com.ixbelia.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtil {

	/** 当前版本名(versionName) */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// The empty string returned on lookup failure differs from any non-empty server
			// version, so LoginPresenter treats it as outdated.
			return "";
		}
	}
}
