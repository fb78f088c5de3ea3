/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: a highlight handed
 * to the MarkerView (its x index and data set are accepted and not kept: nothing reads them).
 */
package com.github.mikephil.charting.highlight;

public class Highlight {

    public Highlight(int xIndex, int dataSetIndex) {
    }
}
