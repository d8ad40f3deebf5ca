package com.zendeno.frontend.ui.view.timeline;

import com.zendeno.core.data.DataSeries;

import java.text.NumberFormat;

/**
 * How a series is plotted and its values shown: the series, and the unit of its values.
 */
public class PlotModel {

    /**
     * The index is the power of 1000. Anything above T stays in T, e.g. 5,000 T.
     */
    private static final String[] SUFFIXES = {"", " k", " M", " G", " T"};

    private final DataSeries series;
    private final String unit;

    /**
     * @param unit the unit of the values, null for plain numbers
     */
    public PlotModel(DataSeries series, String unit) {
        this.series = series;
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * The index of the sample shown at the time, -1 before the first one.
     */
    public int indexAt(int time) {
        return series.indexAt(time);
    }

    public PlotPoint getPoint(int index) {
        long value = series.getSample(index);
        // The tool tip text: grouped, not abbreviated, with the unit.
        return new PlotPoint(series.getTime(index), format(value, true, false, true));
    }

    /**
     * @param grouping whether thousands are separated
     * @param abbreviate whether thousands, millions, ... are shown as k, M, ... with one decimal
     * @param withUnit whether the unit follows the value
     */
    public String format(long value, boolean grouping, boolean abbreviate, boolean withUnit) {
        // The locale's number format, so separators and the decimal mark follow the default
        // locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(grouping);
        String text;
        if (abbreviate && Math.abs(value) >= 1000) {
            int power = 0;
            double scaled = value;
            // 1234567 becomes 1.234567 after two divisions, so it is shown as "1.2 M".
            while (Math.abs(scaled) >= 1000 && power < SUFFIXES.length - 1) {
                scaled /= 1000;
                power++;
            }
            format.setMaximumFractionDigits(1);
            text = format.format(scaled) + SUFFIXES[power];
        } else {
            text = format.format(value);
        }
        if (withUnit && unit != null) {
            text += " " + unit;
        }
        return text;
    }
}
