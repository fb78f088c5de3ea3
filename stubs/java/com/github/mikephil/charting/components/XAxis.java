/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project, under the names
 * the app calls: the x axis (labels drawn at the bottom).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private int spaceBetweenLabels = 4;
    private float textSize = 10f;
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public float getTextSize() {
        return textSize;
    }

    /** 标签间隔 */
    public void a(int space) {
        spaceBetweenLabels = space;
    }

    /** 标签字体大小（dp） */
    public void a(float size) {
        textSize = size;
    }

    /** 位置 */
    public void a(XAxisPosition position) {
        this.position = position;
    }
}
