package com.zendeno.frontend.common.detail.graph;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.menu.MenuBuilder;

import java.awt.event.ActionEvent;

/**
 * The options of a {@link GraphView}'s graph: zooming in and out where the graph is zoomable, and
 * fitting it to the view again.
 */
@SuppressWarnings("serial")
public class GraphOptionsPanel extends AbstractOptionsPanel {
    private final GraphView<?> owner;
    private final boolean zoomable;

    public GraphOptionsPanel(GraphView<?> owner, boolean zoomable) {
        this.owner = owner;
        this.zoomable = zoomable;
    }

    public GraphView<?> getOwner() {
        return owner;
    }

    @Override
    protected void addMenuItems(MenuBuilder menu) {
        if (zoomable) {
            menu.add(new BaseAction("Zoom In") {
                public void actionPerformed(ActionEvent e) {
                    // The scale is halved, so each value unit gets twice the pixels and the graph
                    // is drawn twice as wide. Zoom Out doubles it, but ZoomState.zoom never lets
                    // it go past the fit.
                    owner.getGraph().zoom(0.5);
                }
            }, MenuBuilder.VIEW_SECTION);
            menu.add(new BaseAction("Zoom Out") {
                public void actionPerformed(ActionEvent e) {
                    owner.getGraph().zoom(2);
                }
            }, MenuBuilder.VIEW_SECTION);
        }
        // Fit to View is present even when the graph is not zoomable.
        menu.add(new BaseAction("Fit to View") {
            public void actionPerformed(ActionEvent e) {
                owner.getGraph().resetZoom();
            }
        }, MenuBuilder.VIEW_SECTION);
    }
}
