/*
 * Takes the method of the last node on the acted-on path and passes it to the frontend window's
 * addExceptionalMethod, together with the view's parent window. The action starts disabled, and
 * nothing in this class enables it.
 */
package com.zendeno.frontend.calltree.actions;

import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.common.tree.DetailNode;
import com.zendeno.frontend.detail.common.tree.actions.DetailAction;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public class AddExceptionalMethodAction extends DetailAction {
    public static final Icon exceptionalIcon = FrontendUi.loadImage("exceptional_16.png");
    private AbstractCallTreeView treeView;

    public AddExceptionalMethodAction(AbstractCallTreeView ctv) {
        treeView = ctv;
        putValue(NAME, "Add As Exceptional Method");
        putValue(SHORT_DESCRIPTION, "Add the selected method as an exceptional method");
        putValue(SMALL_ICON, exceptionalIcon);
        setEnabled(false);
    }

    @Override
    public void actOnPath(TreePath path) {
        // The cast assumes the path ends in a DetailNode; any other node type throws
        // ClassCastException here.
        DetailNode detailNode = (DetailNode) path.getLastPathComponent();
        MethodInfo method = detailNode.getMethodInfo();
        treeView.getFrontendWindow().addExceptionalMethod(method, treeView.getParentWindow());
    }
}
