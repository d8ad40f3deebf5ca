/*
 * Makes the acted-on call tree node the root of the view. It refuses while view filters are
 * active. Otherwise the model rebuilds its filters around the node, the filters go to a
 * FilterableTreeListener, a SubTreeNavigator's root is marked active and the view is refreshed;
 * ResetRootAction reverses these steps. The navigator comes from getNode, so it must be set before
 * the action runs.
 */
package com.zendeno.frontend.calltree.actions;

import com.welneria.framework.gui.KeyUtil;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.FilterableTreeListener;
import com.zendeno.frontend.calltree2.SubTreeNavigator;
import com.zendeno.frontend.calltree2.TreeListener;
import com.zendeno.frontend.views.cpu.calltree.TreeNavigator;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public class SetRootAction extends BaseTreeAction {
    public static final Icon setRootIcon = FrontendUi.loadImage("root_set_16.png");
    public static final Icon setRootLargeIcon = FrontendUi.loadImage("root_set_24.png");
    public static final KeyStroke setRootShortcut = KeyStroke.getKeyStroke(
        KeyEvent.VK_R, InputEvent.ALT_MASK | KeyUtil.MENU_MASK);

    public SetRootAction() {
        putValue(NAME, "Set As Root");
        putValue(SMALL_ICON, setRootIcon);
        putValue("largeIcon", setRootLargeIcon);
        putValue(ACCELERATOR_KEY, setRootShortcut);
        putValue(SHORT_DESCRIPTION, "Set the selected node as the new root node of the call tree");
        setEnabled(false);
    }

    @Override
    public void actOnPath(TreePath path) {
        // getNode returns the navigator as replaced by its getCurrent() in
        // BaseTreeAction.actionPerformed.
        TreeNavigator nav = getNode();
        CallTreeModel model = nav.getModel();
        AbstractCallTreeView callTree = model.getView();
        // Checked before anything changes, so a refused call leaves the view untouched.
        if (callTree.hasViewFilters()) {
            FrontendUi.showMessage(
                callTree,
                "Remove view filters",
                "A root can only be set without view filters. Please remove the view filters and invoke the action again.",
                JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Asks the view to keep its selection through the update below.
        callTree.setKeepSelection(true);
        // The cast assumes the path ends in a CallTreeNode.
        model.updateFilters((CallTreeNode) path.getLastPathComponent());
        TreeListener listener = callTree.getState();
        if (listener instanceof FilterableTreeListener) {
            ((FilterableTreeListener)listener).setFilters(model.getFilters());
        }
        if (nav instanceof SubTreeNavigator) {
            ((SubTreeNavigator)nav).setRootActive(true);
        }
        callTree.updateState();
        callTree.onViewChanged();
    }
}
