/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project, under the names
 * the app calls: a highlight handed to the MarkerView (its x index and data set are
 * accepted and not kept: nothing reads them).
 */
package com.github.mikephil.charting.d;

public class d {

    public d(int xIndex, int dataSetIndex) {
    }
}
