/*
 * Listens for a result broadcast tied to a ResultBroadcaster and reports the outcome to the user;
 * it makes no HTTP calls itself. The receiver is registered in onCreate, after the superclass has
 * set up NFC, and unregistered in onDestroy. On arrival it stops the helper, parses the JSON
 * carried under the action name and shows a toast for a connection error, a success or a failure;
 * on failure it also stores the error title, detail and link in the "error" preferences.
 */
package com.ixbelia.eid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public abstract class HttpClient extends BaseEidSupportActivity {

	/**
	 * Created with this activity at field initialisation; its action string both filters the
	 * broadcast and keys the JSON extra.
	 */
	protected ResultBroadcaster helper = new ResultBroadcaster(this);

	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(helper.getAction())) {
				// 停止提示
				helper.stop();

				// The result JSON is stored in an extra whose key is the action string itself.
				String resultJson = intent.getStringExtra(helper.getAction());
				JsonResult json = new JsonResult(resultJson);
				// An error result ends handling here, so nothing is written to preferences.
				if (json.hasError()) {
					Toast.makeText(context, "\u670d\u52a1\u5668\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_LONG)
							.show();
					return;
				}

				// 主体内容
				if (json.isResultSuccess()) {
					Toast.makeText(context, "\u8ba4\u8bc1\u6210\u529f", Toast.LENGTH_LONG).show();
				} else {
					// 保存详细错误信息
					Toast.makeText(context, "\u8ba4\u8bc1\u5931\u8d25", Toast.LENGTH_LONG).show();
					String error_title = json.getString("error_title");
					String error_detail = json.getString("error_detail");
					String error_link = json.getString("error_link");
					// write
					SharedPreferences preferences = getSharedPreferences(
							"error", 0);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("error_title", error_title);
					ed.putString("error_detail", error_detail);
					ed.putString("error_link", error_link);
					ed.commit();
				}

			}
		}
	};

	protected void registerResultReceiver() {
		IntentFilter filter = new IntentFilter(helper.getAction());
		// From TIRAMISU the export flag can be passed, and RECEIVER_NOT_EXPORTED accepts this
		// action only from within the app; before it, only senders holding the app's own
		// signature permission are accepted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".permission.EID_RESULT", null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerResultReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);
	}

}
