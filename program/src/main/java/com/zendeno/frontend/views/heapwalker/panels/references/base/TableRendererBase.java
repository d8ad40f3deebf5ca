package com.zendeno.frontend.views.heapwalker.panels.references.base;

import com.welneria.framework.gui.quicksearch.QuickSearchHandler;
import com.welneria.framework.gui.renderer.BaseStyledTableCellRenderer;
import com.zendeno.frontend.views.heapwalker.references.tree.base.AbstractHeapTreeView;

/**
 * The cell renderer of a heap tree's table columns, which the view's quick search goes through:
 * a cell shows its value's text; the subclass styles particular values.
 */
public class TableRendererBase extends BaseStyledTableCellRenderer implements QuickSearchHandler {

    /** The renderer of the view's columns. */
    public TableRendererBase(AbstractHeapTreeView view) {
    }
}
