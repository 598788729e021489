/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by the registries): a plain
 * chart that holds the data and settings it is given, with only the members the app calls
 * (StatisticsActivity.drawChart). Nothing is rendered beyond an empty view.
 */
package com.github.mikephil.charting.formatter;

/** Labels an axis by index: value i shows values[i]. */
public class IndexAxisValueFormatter extends ValueFormatter {
    private String[] values = new String[0];

    public IndexAxisValueFormatter(String[] values) {
        if (values != null) {
            this.values = values;
        }
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= values.length || index != (int) value) {
            return "";
        }
        return values[index];
    }

    public String[] getValues() {
        return values;
    }
}
