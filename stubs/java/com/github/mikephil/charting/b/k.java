/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project, under the names
 * the app calls: a candle entry (its high value).
 */
package com.github.mikephil.charting.b;

public class k extends o {

    public k(int xIndex, float high) {
        super(high, xIndex, null);
    }

    /** 最高值 */
    public float a() {
        return b();
    }
}
