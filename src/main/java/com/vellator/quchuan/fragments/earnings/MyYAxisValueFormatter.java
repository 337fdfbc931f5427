/*
 * Formats chart Y-axis values as amounts with thousands grouping, one decimal place and a 元
 * suffix.
 */
package com.vellator.quchuan.fragments.earnings;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyYAxisValueFormatter implements YAxisValueFormatter {
    private DecimalFormat mFormat;
    public MyYAxisValueFormatter() {
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }
    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        // For example, 1234.56 becomes "1,234.6 元" under a locale that groups with commas.
        return mFormat.format(value) + " 元";
    }
}
