package com.zendeno.frontend.views.heapwalker.references.tree.base;

import com.welneria.framework.gui.tree.TreeComponent;
import com.zendeno.frontend.views.common.renderers.TimeCellRenderer;

import javax.swing.tree.TreeModel;

/**
 * The tree of a heap tree view, whose rows show the view's columns: the renderer of its retained
 * size column, and the expansion state it keeps, which a discarded view drops.
 */
public class HeapTree extends TreeComponent {

    private final AbstractHeapTreeView view;

    public HeapTree(TreeModel model, AbstractHeapTreeView view) {
        super(model);
        this.view = view;
    }

    /** The renderer of the retained size column. */
    public TimeCellRenderer getRenderer() {
        // Index 1 of the view's column model must stay the retained size column with a
        // TimeCellRenderer; any other renderer there makes this cast throw.
        return (TimeCellRenderer) view.getColumnModel().getColumn(1).getCellRenderer();
    }

    /** Drops the expansion state the tree keeps of its paths. */
    public void clearCache() {
        clearToggledPaths();
    }
}
