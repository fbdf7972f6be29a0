// Stands in for MPAndroidChart 2 (com.github.mikephil.charting.data.PieData): x labels, one data set, value text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;
    private float valueTextSize = 13f;
    private int valueTextColor = Color.BLACK;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    /** Value text size in dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    /** Value text colour. */
    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
