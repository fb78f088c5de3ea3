/*
 * A single process-wide static value, null until first assigned.
 */
package com.ixbelia.receiver;

/**
 * 登录商户的名称(登录时写入, 交易详情中用)
 */
public class JGPush {
    public static String merchantName;
}
