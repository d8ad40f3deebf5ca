/*
 * Hides the selected call tree nodes through the view's hideNodes. A single path or all selected
 * paths go over in one array. The action has small and large icons, toolbar text given as two
 * words, and the Delete key as its accelerator.
 */
package com.zendeno.frontend.calltree.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.common.tree.actions.DetailAction;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public class HideSelectedAction extends DetailAction {

    private static final Object deleteIcon = FrontendUi.loadImage("element_delete_16.png"), deleteLargeIcon = FrontendUi
        .loadImage("element_delete_24.png");

    private AbstractCallTreeView treeView;

    public HideSelectedAction(AbstractCallTreeView treeView) {
        this.treeView = treeView;
        putValue(NAME, "Hide Selected");
        putValue(SMALL_ICON, deleteIcon);
        putValue("largeIcon", deleteLargeIcon);
        putValue(SHORT_DESCRIPTION, "Hide the selected nodes");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        putValue("toolbarText", new String[]{"Hide", "Selected"});
    }

    @Override
    public void actOnPath(TreePath path) {
        treeView.hideNodes(new TreePath[]{path});
    }

    @Override
    public boolean supportsMultiplePaths() {
        return true;
    }

    @Override
    protected void actOnPaths(TreePath[] paths) {
        treeView.hideNodes(paths);
    }
}
