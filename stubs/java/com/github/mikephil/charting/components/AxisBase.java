/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: what an axis shows
 * (grid lines are accepted and not drawn).
 */
package com.github.mikephil.charting.components;

public class AxisBase {

    private boolean drawAxisLine = true;
    private boolean drawLabels = true;

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    public boolean isDrawLabels() {
        return drawLabels;
    }

    /** 显示轴线 */
    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** 显示标签 */
    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /** 显示网格线 */
    public void setDrawGridLines(boolean enabled) {
    }
}
