package com.cyletra.eid.sdk.util;

/**
 * 字节工具
 */
public class ByteUtil {

    /** 两字节状态字(高位在前), 例如 {0x90, 0x00} 为 0x9000 */
    public static int decode(byte[] sw) {
        return ((sw[0] & 0xFF) << 8) | (sw[1] & 0xFF);
    }
}
