/*
 * Swing action that empties the graph view passed to its constructor when triggered, showing the
 * name "Clear Graph" with small and large icons that are loaded once for the class.
 */
package com.zendeno.frontend.heapwalker.references.tree.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.ui.heapwalker.views.references.graph.GraphView;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class ClearGraphAction extends BaseAction {
    private static final Icon largeIcon = FrontendUi.loadImage("garbage_24.png");
    private static final Icon smallIcon = FrontendUi.loadImage("garbage_16.png");
    private GraphView graphView;

    public ClearGraphAction(GraphView graphView) {
        this.graphView = graphView;
        putValue("Name", "Clear Graph");
        putValue("SmallIcon", smallIcon);
        putValue("largeIcon", largeIcon);
    }

    @Override
    public void actionPerformed(ActionEvent action) {
        // Only the view is used; the event is ignored, so every trigger clears the graph the same
        // way.
        graphView.clear();
    }
}
