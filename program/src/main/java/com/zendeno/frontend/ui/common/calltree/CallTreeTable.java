package com.zendeno.frontend.ui.common.calltree;

import com.welneria.framework.gui.treetable.TreeTable;
import com.welneria.framework.gui.treetable.TreeTableModel;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;

import javax.swing.tree.TreeCellRenderer;

/**
 * The tree table of a call tree view: the rows of the view's model, its nodes drawn by the
 * view's node renderer.
 */
public class CallTreeTable extends TreeTable {
    private final AbstractCallTreeView view;
    private final TreeCellRenderer treeRenderer;

    public CallTreeTable(AbstractCallTreeView view, TreeTableModel model, TreeCellRenderer renderer) {
        // super(model) runs before the fields are set, so the view and renderer are still null if
        // TreeTable's constructor reaches these getters.
        super(model);
        this.view = view;
        this.treeRenderer = renderer;
    }

    public AbstractCallTreeView getView() {
        return view;
    }

    /** The renderer of the nodes in the tree column. */
    public TreeCellRenderer getTreeRenderer() {
        // Exactly the renderer given to the constructor; the table keeps no other copy of it.
        return treeRenderer;
    }
}
