/*
 * Reports whether an active network is connected, and opens the system wireless settings.
 */
package com.ixbelia.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络状态
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 打开系统的网络设置 */
	public static void openNetworkSettings(Context context) {
		// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK here, or startActivity throws.
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
