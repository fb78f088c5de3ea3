/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project, under the names
 * the app calls: a highlight (the selected entry's x index and data set).
 */
package com.github.mikephil.charting.d;

public class d {

    private final int xIndex;
    private final int dataSetIndex;

    public d(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
