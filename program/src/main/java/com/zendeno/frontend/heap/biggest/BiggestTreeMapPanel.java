package com.zendeno.frontend.heap.biggest;

import com.welneria.framework.gui.tree.BaseTreeNode;
import com.zendeno.frontend.ui.detail.view.TreeMapPanel;

/**
 * The tree map of the biggest objects: its model is a {@link BiggestTreeModel} made for the map,
 * whose root it shows; a selection in the map is the view's tree selection.
 */
public class BiggestTreeMapPanel extends TreeMapPanel {

    private final BiggestObjectsView view;

    public BiggestTreeMapPanel(BiggestObjectsView view, BiggestTreeModel model) {
        super(model);
        this.view = view;
        // The map shows the model's root from the start.
        setRoot((BaseTreeNode) model.getRoot());
    }

    public BiggestObjectsView getView() {
        return view;
    }
}
