/*
 * Stand-in for the JPush push SDK (cn.jpush) in this project: there is no push service here,
 * setAlias only keeps and logs the alias.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static String alias;

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        Log.d("JPushInterface", "alias: " + JPushInterface.alias);
    }
}
