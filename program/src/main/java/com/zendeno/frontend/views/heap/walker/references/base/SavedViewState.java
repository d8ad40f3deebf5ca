package com.zendeno.frontend.views.heap.walker.references.base;

import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.heapwalker.views.PanelState;
import com.zendeno.frontend.ui.detail.view.TreeMapPanel;

import javax.swing.tree.TreePath;

/**
 * What a heap tree view keeps when the selection moves to another object set: its tree or tree map
 * mode, the selected path and, for the tree map, the node it was zoomed to and whether its
 * heading was shown.
 */
public class SavedViewState extends PanelState {

    /**
     * A new state starts in tree mode with the heading shown, until the view saves its own values
     * into it.
     */
    private DisplayMode viewMode = DisplayMode.TREE;
    private TreePath selectionPath;
    private TreePath zoom;
    private boolean heading = true;

    public DisplayMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(DisplayMode viewMode) {
        this.viewMode = viewMode;
    }

    public TreePath getSelectionPath() {
        return selectionPath;
    }

    public void setSelectionPath(TreePath selectionPath) {
        this.selectionPath = selectionPath;
    }

    public void setZoom(TreePath zoom) {
        this.zoom = zoom;
    }

    public void setHeading(boolean heading) {
        this.heading = heading;
    }

    /** Zooms the tree map to the kept node and shows or hides its heading. */
    public void restore(TreeMapPanel panel) {
        // Only the tree map part is restored here; mode and selection path are read through their
        // getters. With no kept zoom, the panel's current zoom is left as it is.
        panel.setHeadingVisible(heading);
        if (zoom != null) {
            panel.setZoom(zoom);
        }
    }
}
