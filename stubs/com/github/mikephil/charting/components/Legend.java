// Stands in for MPAndroidChart 2 (com.github.mikephil.charting.components.Legend): the line of labels under the pie.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { BELOW_CHART_RIGHT }

    private float xEntrySpace = 6f;

    /** The legend is always drawn below the chart, on the right. */
    public void setPosition(LegendPosition position) {
    }

    /** Space between legend entries, in dp. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    /** Space between legend lines, in dp; the legend is one line. */
    public void setYEntrySpace(float space) {
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }
}
