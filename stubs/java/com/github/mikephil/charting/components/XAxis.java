/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: the x axis (labels
 * drawn at the bottom; label spacing and position are accepted and not used).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private float textSize = 10f;

    public float getTextSize() {
        return textSize;
    }

    /** 标签间隔 */
    public void setSpaceBetweenLabels(int space) {
    }

    /** 标签字体大小（dp） */
    public void setTextSize(float size) {
        textSize = size;
    }

    /** 位置 */
    public void setPosition(XAxisPosition position) {
    }
}
