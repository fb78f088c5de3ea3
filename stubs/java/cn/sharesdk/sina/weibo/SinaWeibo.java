/*
 * Stand-in for ShareSDK (cn.sharesdk) in this project: the platform's name only.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
