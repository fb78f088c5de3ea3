/*
 * Stand-in for the JPush push SDK (cn.jpush) in this project: the callback type of setAlias
 * (the callers pass null).
 */
package cn.jpush.android.api;

public interface TagAliasCallback {
}
