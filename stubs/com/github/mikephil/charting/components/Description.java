/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by the registries): a plain
 * chart that holds the data and settings it is given, with only the members the app calls
 * (StatisticsActivity.drawChart). Nothing is rendered beyond an empty view.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
