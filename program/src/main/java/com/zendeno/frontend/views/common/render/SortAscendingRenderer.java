package com.zendeno.frontend.views.common.render;

/**
 * Marks a column renderer whose column sorts ascending on its first sort (names, times of day),
 * where other columns sort their largest values first.
 */
public interface SortAscendingRenderer {
}
