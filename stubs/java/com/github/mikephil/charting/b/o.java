/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project, under the names
 * the app calls: an entry (value, x index, attached data).
 */
package com.github.mikephil.charting.b;

public class o {

    private final float val;
    private final int xIndex;
    private final Object data;

    public o(float val, int xIndex, Object data) {
        this.val = val;
        this.xIndex = xIndex;
        this.data = data;
    }

    /** 数值 */
    public float b() {
        return val;
    }

    /** 附带的数据 */
    public Object g() {
        return data;
    }

    public int getXIndex() {
        return xIndex;
    }
}
