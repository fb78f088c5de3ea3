/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: a y axis (the label
 * count is accepted and not drawn).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** 标签个数 */
    public void setLabelCount(int count, boolean force) {
    }
}
