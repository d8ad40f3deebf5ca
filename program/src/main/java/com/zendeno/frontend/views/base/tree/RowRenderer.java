package com.zendeno.frontend.views.base.tree;

import com.zendeno.frontend.detail.base.tree.NodeRenderer;

import javax.swing.JComponent;

/**
 * The row a tree view shows with its summary, built from the entries of its subclass.
 */
public class RowRenderer extends NodeRenderer {

    public RowRenderer(JComponent ownerView) {
        // The owner view is the view whose tree rows this renderer draws.
        super(ownerView);
    }
}
