/*
 * Toolbar and menu action that opens the call graph view's graph generation wizard. It stores the
 * view and hands each click to showWizard.
 */
package com.zendeno.frontend.graph.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.callgraph.CpuCallGraphView;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class GenerateGraphAction extends BaseAction {
    private static final Icon largeIcon = FrontendUi.loadImage("create_graph_24.png");
    /**
     * The icons are loaded once per class and shared by every instance.
     */
    private static final Icon smallIcon = FrontendUi.loadImage("create_graph_16.png");

    private CpuCallGraphView graphView;

    public GenerateGraphAction(CpuCallGraphView graphView) {
        this.graphView = graphView;

        putValue(NAME, "Generate Graph");
        putValue(SMALL_ICON, smallIcon);
        putValue("largeIcon", largeIcon);
        putValue(SHORT_DESCRIPTION, "Generate a new graph based on the current profiling data.");
        putValue("toolbarText", new String[]{"Generate", "Graph"});
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action only hands off to the view; no graph data is read or changed in this class.
        graphView.showWizard();
    }
}
