package com.zendeno.config.views;

import com.zendeno.config.views.diff.DifferenceSorting;

/**
 * The difference column of a comparison: how it is sorted and whether zero differences are shown.
 */
public interface DifferenceConfig {
    DifferenceSorting getDifferenceSorting();

    void setDifferenceSorting(DifferenceSorting differenceSorting);

    /**
     * This controls whether rows with a zero difference are shown in the difference column.
     */
    boolean isShowZeroValues();

    void setShowZeroValues(boolean showZeroValues);
}
