package com.ixbelia.eid.utils;

/**
 * 请求资源; ResultBroadcaster 停止时调用 release, 当前没有需要释放的资源
 */
public class RequestResources {

	public static void release() {
	}
}
