package com.zendeno.frontend.views.mbean.tree;

import com.welneria.framework.gui.FilterPanel;
import com.zendeno.frontend.views.mbean.MBeanPanel;

/**
 * The filter bar above the MBean tree. The tree is built from the MBean names the agent sends
 * (MBeanPanel.rebuildTree), so a changed filter refreshes the view, which asks for them again and
 * builds the tree with the filter of this bar.
 */
public class MBeanFilterPanel extends FilterPanel {
    private final MBeanPanel panel;

    public MBeanFilterPanel(MBeanPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void filterChanged() {
        // Refreshing makes the view ask the agent for the names again, and the rebuilt tree takes
        // this bar's current filter.
        panel.onRefresh();
    }
}
