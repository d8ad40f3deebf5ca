/*
 * Swing action for heap tree views that gets its name, tooltip and icon in the constructor and,
 * when triggered, forwards straight to the view it was built with.
 */
package com.zendeno.frontend.heapwalker.actions2;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.heapwalker.references.tree.base.AbstractHeapTreeView;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Only delegates to the view; which selected nodes end up in the graph is decided by
 * showInGraph().
 */
public class ShowInGraphAction extends BaseAction {
	public static final String ACTION_NAME = "Show In Graph";

    private static final Icon ICON = FrontendUi.loadImage("create_graph_selected_16.png");

    /**
     * Set once in the constructor, so every trigger acts on this same view.
     */
    private AbstractHeapTreeView view;

    public ShowInGraphAction(AbstractHeapTreeView view) {
        this.view = view;
        putValue(NAME, ACTION_NAME);
        putValue(SHORT_DESCRIPTION, "Show selected nodes in the heap walker graph");
        putValue(SMALL_ICON, ICON);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    	// The ActionEvent is ignored, so menu, button and key triggers behave the same.
    	view.showInGraph();
	}

}
