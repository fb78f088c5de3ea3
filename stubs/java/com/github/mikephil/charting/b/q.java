/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project, under the names
 * the app calls: a line data set (entries and how the line is drawn; the chart draws
 * the line in its colour and width, and the fill below it when filled; the other settings
 * are accepted and not drawn).
 */
package com.github.mikephil.charting.b;

import android.graphics.Color;

import java.util.List;

public class q {

    private final List<o> entries;
    private int color = Color.BLUE;
    private float lineWidth = 1f;
    private boolean drawFilled;
    private int fillColor = Color.LTGRAY;

    public q(List<o> entries, String label) {
        this.entries = entries;
    }

    public List<o> getEntries() {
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
    public void d(boolean enabled) {
    }

    /** 曲率 */
    public void b(float intensity) {
    }

    /** 高亮 */
    public void e(boolean enabled) {
    }

    /** 高亮横线 */
    public void g(boolean enabled) {
    }

    /** 高亮竖线 */
    public void f(boolean enabled) {
    }

    /** 填充线下区域 */
    public void c(boolean filled) {
        drawFilled = filled;
    }

    /** 数字字体大小 */
    public void a(float size) {
    }

    /** 显示数字 */
    public void a(boolean enabled) {
    }

    /** 线宽（dp） */
    public void d(float width) {
        lineWidth = width;
    }

    /** 圆点大小 */
    public void c(float size) {
    }

    /** 圆点中心颜色 */
    public void g(int color) {
    }

    /** 填充颜色 */
    public void h(int color) {
        fillColor = color;
    }

    /** 线的颜色 */
    public void d(int color) {
        this.color = color;
    }
}
