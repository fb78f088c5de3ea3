/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: the view drawn at a
 * selected entry, inflated from a layout.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** 在 (posx, posy) 处画出 */
    public abstract void draw(Canvas canvas, float posx, float posy);

    /** 选中 entry 时更新内容 */
    public abstract void refreshContent(Entry e, Highlight highlight);

    public abstract int getXOffset();

    public abstract int getYOffset();
}
