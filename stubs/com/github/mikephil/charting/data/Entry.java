/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by the registries): a plain
 * chart that holds the data and settings it is given, with only the members the app calls
 * (StatisticsActivity.drawChart). Nothing is rendered beyond an empty view.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
