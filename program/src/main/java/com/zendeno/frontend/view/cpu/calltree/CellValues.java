package com.zendeno.frontend.view.cpu.calltree;

/**
 * What a call tree table cell shows for a node where a renderer gives no value of its own:
 * {@link #NONE}, nothing (no value icon).
 */
public enum CellValues {
    /**
     * NONE is a marker checked by identity; a renderer returns it for no icon, not null.
     */
    NONE
}
