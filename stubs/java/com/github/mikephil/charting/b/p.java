/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project, under the names
 * the app calls: line data (the x labels and the data sets).
 */
package com.github.mikephil.charting.b;

import java.util.List;

public class p {

    private final List<String> xVals;
    private final List<q> dataSets;

    public p(List<String> xVals, List<q> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<q> getDataSets() {
        return dataSets;
    }
}
