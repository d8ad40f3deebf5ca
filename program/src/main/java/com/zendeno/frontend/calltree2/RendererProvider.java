package com.zendeno.frontend.calltree2;

/**
 * A tree renderer of a call tree table that has the renderer of the table's average column, which
 * the view sets up with its columns' payload.
 */
public interface RendererProvider {
    /**
     * The renderer whose payload the view sets from its columns.
     */
    SummaryCellRenderer getSummaryRenderer();
}
