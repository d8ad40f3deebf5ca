package com.zendeno.frontend.view.cpu.bars;

/**
 * What a call tree table cell shows as a node's size bar where a renderer gives none of its own:
 * {@link #NONE}, no bar.
 */
public enum BarValues {
    /**
     * NONE is a marker checked by identity; a renderer returns it for no bar, not null.
     */
    NONE
}
