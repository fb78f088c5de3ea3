package com.cyletra.eid.sdk.card;

/**
 * 卡片通道(SmartCardReader.channel 的类型)
 */
public class CardChannel {
}
