// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data), which no registry
// here serves: holds the one data set the stand-in PieChart draws.
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet dataSet;
    private boolean drawValues = true;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** The stand-in never draws value labels. */
    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
