/*
 * Toolbar and menu action that opens the call graph view's dialog for adding more nodes to the
 * current graph. It keeps a reference to the view and hands each click to it, so the view does all
 * of the work.
 */
package com.zendeno.frontend.graph.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.callgraph.CpuCallGraphView;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class AddNodesAction extends BaseAction {
    /**
     * Both icons are loaded once, when the class is first used, and every instance shares them.
     */
    private final static Icon largeIcon = FrontendUi.loadImage("element_add_24.png");
    private final static Icon smallIcon = FrontendUi.loadImage("element_add_16.png");

    private CpuCallGraphView graphView;

    public AddNodesAction(CpuCallGraphView graphView) {
        this.graphView = graphView;

        putValue(NAME, "Add Nodes To Graph");
        putValue(SMALL_ICON, smallIcon);
        putValue("largeIcon", largeIcon);
        putValue(SHORT_DESCRIPTION, "Add other nodes to the current call graph.");
        putValue("toolbarText", new String[]{"Add", "Methods"});

        // The action is created disabled, and nothing in this class enables it again, so whoever
        // holds the action must call setEnabled(true) before the dialog can be opened.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        graphView.showAddNodesDialog();
    }
}
