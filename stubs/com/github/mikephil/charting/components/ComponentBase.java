/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by the registries): a plain
 * chart that holds the data and settings it is given, with only the members the app calls
 * (StatisticsActivity.drawChart). Nothing is rendered beyond an empty view.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
