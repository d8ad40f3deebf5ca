/*
 * Passes the method id of the acted-on call tree node to the view's setNodeId. Nodes without a
 * class descriptor or without method info are ignored.
 */
package com.zendeno.frontend.calltree.actions;

import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.common.tree.actions.DetailAction;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeNode;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public class ShowCallGraphAction extends DetailAction {
    private static final Icon graphLargeIcon = FrontendUi.loadImage("create_graph_selected_24.png");
    private static final Icon graphIcon = FrontendUi.loadImage("create_graph_selected_16.png");
    private AbstractCallTreeView treeView;

    public ShowCallGraphAction(AbstractCallTreeView treeView) {
        this.treeView = treeView;
        putValue(NAME, "Show Call Graph");
        putValue(SMALL_ICON, graphIcon);
        putValue("largeIcon", graphLargeIcon);
        putValue(SHORT_DESCRIPTION, "Generate a new call graph and show the selected node.");
        // The toolbar label is given as two words in an array.
        putValue("toolbarText", new String[]{"Show", "Graph"});
    }

    @Override
    public void actOnPath(TreePath path) {
        // The cast assumes the path ends in a CallTreeNode; any other node type throws
        // ClassCastException.
        CallTreeNode node = (CallTreeNode) path.getLastPathComponent();
        ClassDescriptor classDescriptor = node.getClassDescriptor();
        MethodInfo methodInfo = node.getMethodInfo();
        // Both must be present. For example, a node with method info but no class descriptor does
        // nothing.
        if (classDescriptor != null && methodInfo != null) {
            treeView.setNodeId(methodInfo.getId());
            return;
        }
    }
}
