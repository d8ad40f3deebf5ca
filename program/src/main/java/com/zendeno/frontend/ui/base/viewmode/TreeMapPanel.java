package com.zendeno.frontend.ui.base.viewmode;

import com.welneria.framework.gui.treemap.ViewNode;

/**
 * The tree map of a tree view (the view mode besides the tree): its selected node and the node in
 * focus, whose sub-tree it shows. A tree map is a component, so {@link #repaint()} draws it again.
 */
public interface TreeMapPanel {

    /** The selected node; null for none. */
    ViewNode getSelectedNode();

    void setSelectedNode(ViewNode node);

    /**
     * Afterwards getSelectedNode gives null.
     */
    void clearSelectedNode();

    /** Shows the sub-tree of the node. */
    void setFocusNode(ViewNode node);

    void repaint();
}
