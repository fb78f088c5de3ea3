/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: an entry (value,
 * x index, attached data).
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;
    private final Object data;

    public Entry(float val, int xIndex, Object data) {
        this.val = val;
        this.xIndex = xIndex;
        this.data = data;
    }

    /** 数值 */
    public float getVal() {
        return val;
    }

    /** 附带的数据 */
    public Object getData() {
        return data;
    }

    public int getXIndex() {
        return xIndex;
    }
}
