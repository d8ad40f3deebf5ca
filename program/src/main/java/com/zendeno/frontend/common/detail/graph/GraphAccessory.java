package com.zendeno.frontend.common.detail.graph;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A component that a {@link GraphView} shows beside its graph, such as a legend.
 */
@SuppressWarnings("serial")
public abstract class GraphAccessory extends JPanel {
    protected GraphAccessory() {
        // Subclasses fill a BorderLayout, e.g. with one component in its center.
        super(new BorderLayout());
    }
}
