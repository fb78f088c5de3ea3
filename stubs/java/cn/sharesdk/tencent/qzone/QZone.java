/*
 * Stand-in for ShareSDK (cn.sharesdk) in this project: the platform's name only.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
