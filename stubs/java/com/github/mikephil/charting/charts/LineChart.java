/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: a plain line chart
 * view. It keeps its data and draws the lines (and the x labels and axis lines as set); a tap selects the entry nearest in x, refreshes the
 * MarkerView for it and draws the marker there. Animations, dragging and zooming are not done;
 * the border, grid-background, drag, scale and pinch-zoom settings are accepted and not used.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.animation.EasingFunction;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float yMin;
    private float yMax;
    private Entry selected;
    private MarkerView markerView;
    private String description = "";
    private String noDataTextDescription;
    private boolean touchEnabled = true;
    private boolean highlightEnabled = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        selected = null;
        yMin = 0;
        yMax = 0;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        if (yMax == yMin) {
            yMax = yMin + 1;
        }
        invalidate();
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    /** 动画（不做动画，直接重绘） */
    public void animateX(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    /** 动画（不做动画，直接重绘） */
    public void animateX(int durationMillis, EasingFunction easing) {
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float left() {
        return getPaddingLeft() + dp(8);
    }

    private float right() {
        return getWidth() - getPaddingRight() - dp(8);
    }

    private float top() {
        return getPaddingTop() + dp(8);
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - dp(xAxis.isDrawLabels() ? xAxis.getTextSize() * 1.5f + 8 : 8);
    }

    private float xPos(int xIndex) {
        return left() + (right() - left()) * xIndex / Math.max(1, data.getXVals().size() - 1);
    }

    private float yPos(float val) {
        return bottom() - (bottom() - top()) * (val - yMin) / (yMax - yMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setTextSize(dp(12));
        paint.setStrokeWidth(dp(1));
        if (data == null) {
            // With no data this stub draws only this description, left-aligned at mid-height.
            // MPAndroidChart draws its no-data text centred, with the description beneath it.
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, left(), getHeight() / 2f, paint);
            }
            return;
        }
        // The description goes to the top right here; MPAndroidChart draws it at the bottom right
        // of the chart.
        canvas.drawText(description, right() - paint.measureText(description), top() + paint.getTextSize(), paint);
        if (axisLeft.isDrawAxisLine()) {
            canvas.drawLine(left(), top(), left(), bottom(), paint);
        }
        if (xAxis.isDrawAxisLine()) {
            canvas.drawLine(left(), bottom(), right(), bottom(), paint);
        }
        if (xAxis.isDrawLabels()) {
            paint.setTextSize(dp(xAxis.getTextSize()));
            List<String> xVals = data.getXVals();
            for (int i = 0; i < xVals.size(); i++) {
                canvas.drawText(xVals.get(i), xPos(i) - paint.measureText(xVals.get(i)) / 2,
                        bottom() + paint.getTextSize() * 1.2f, paint);
            }
        }
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            line.moveTo(xPos(entries.get(0).getXIndex()), yPos(entries.get(0).getVal()));
            for (Entry e : entries) {
                line.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
            }
            if (set.isDrawFilled()) {
                Path fill = new Path(line);
                fill.lineTo(xPos(entries.get(entries.size() - 1).getXIndex()), bottom());
                fill.lineTo(xPos(entries.get(0).getXIndex()), bottom());
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);
        }
        if (selected != null && markerView != null) {
            markerView.draw(canvas, xPos(selected.getXIndex()), yPos(selected.getVal()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && highlightEnabled) {
            select(event.getX());
        }
        return true;
    }

    /** 选中 x 方向最近的点，刷新并量好标记视图 */
    private void select(float x) {
        selected = null;
        int dataSetIndex = 0;
        List<LineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                if (selected == null || Math.abs(xPos(e.getXIndex()) - x) < Math.abs(xPos(selected.getXIndex()) - x)) {
                    selected = e;
                    dataSetIndex = i;
                }
            }
        }
        if (selected != null && markerView != null) {
            markerView.refreshContent(selected, new Highlight(selected.getXIndex(), dataSetIndex));
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            markerView.measure(unspecified, unspecified);
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        }
        invalidate();
    }
}
