/*
 * Carries one reply as raw bytes in a public field, which a transport fills in place.
 */
package com.cyletra.eid.sdk.data;

/**
 * 卡片应答数据
 */
public class ResponseData {
    public byte[] bytes;
}
