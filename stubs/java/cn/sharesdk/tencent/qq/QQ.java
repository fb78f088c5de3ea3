/*
 * Stand-in for ShareSDK (cn.sharesdk) in this project: the platform's name only.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
