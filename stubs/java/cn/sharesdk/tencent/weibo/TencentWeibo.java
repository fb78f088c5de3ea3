/*
 * Stand-in for ShareSDK (cn.sharesdk) in this project: the platform's name only.
 */
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
    public static final String NAME = "TencentWeibo";
}
