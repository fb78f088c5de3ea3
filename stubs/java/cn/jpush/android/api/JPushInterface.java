/*
 * Stand-in for the JPush push SDK (cn.jpush) in this project: there is no push service here,
 * setAlias only keeps and logs the alias.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static String alias;

    /**
     * 设置别名。null 表示本次不设置（别名不变），"" 表示清除。
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (alias != null) {
            JPushInterface.alias = alias;
        }
        Log.d("JPushInterface", "alias: " + JPushInterface.alias);
    }
}
