/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: a line data set
 * (entries and how the line is drawn; the chart draws the line in its colour and width, and the
 * fill below it when filled; the other settings are accepted and not drawn).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {

    private final List<Entry> entries;
    private int color = Color.BLUE;
    private float lineWidth = 1f;
    private boolean drawFilled;
    private int fillColor = Color.LTGRAY;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }

    public int getFillColor() {
        return fillColor;
    }

    /** 画圆点 */
    public void setDrawCircles(boolean enabled) {
    }

    /** 曲率 */
    public void setCubicIntensity(float intensity) {
    }

    /** 高亮 */
    public void setHighlightEnabled(boolean enabled) {
    }

    /** 高亮横线 */
    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
    }

    /** 高亮竖线 */
    public void setDrawVerticalHighlightIndicator(boolean enabled) {
    }

    /** 填充线下区域 */
    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    /** 数字字体大小 */
    public void setValueTextSize(float size) {
    }

    /** 显示数字 */
    public void setDrawValues(boolean enabled) {
    }

    /** 线宽（dp） */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** 圆点大小 */
    public void setCircleSize(float size) {
    }

    /** 圆点中心颜色 */
    public void setCircleColorHole(int color) {
    }

    /** 填充颜色 */
    public void setFillColor(int color) {
        fillColor = color;
    }

    /** 线的颜色 */
    public void setColor(int color) {
        this.color = color;
    }
}
