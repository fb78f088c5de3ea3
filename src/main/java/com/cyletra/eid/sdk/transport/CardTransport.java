package com.cyletra.eid.sdk.transport;

import com.cyletra.eid.sdk.data.ResponseData;

/**
 * 与卡片交换 APDU 的传输模块
 */
public interface CardTransport {
    /**
     * @param data 应答数据
     * @param sw   状态字 SW1 SW2
     * @return 0 为成功, 否则为错误码
     */
    long exchange(byte[] apdu, ResponseData data, ResponseData sw);
}
