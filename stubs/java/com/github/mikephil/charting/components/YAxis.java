/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project, under the names
 * the app calls: a y axis.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private int labelCount = 6;
    private boolean forceLabels;

    /** 标签个数 */
    public void a(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }
}
