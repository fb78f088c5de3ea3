/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: a candle entry (its
 * high value).
 */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    public CandleEntry(int xIndex, float high) {
        super(high, xIndex, null);
    }

    /** 最高值 */
    public float getHigh() {
        return getVal();
    }
}
