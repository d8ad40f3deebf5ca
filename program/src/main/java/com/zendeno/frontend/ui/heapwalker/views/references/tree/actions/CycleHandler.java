package com.zendeno.frontend.ui.heapwalker.views.references.tree.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ObjectNode;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.OutgoingReferencesView;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ReferenceNode;
import com.zendeno.frontend.ui.heapwalker.views.references.ReferenceSelection;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The reference tree stops at a node whose object one of its ancestors already shows (a cycle; its
 * renderer marks it). For such a selected node this selects the ancestor the cycle goes back to.
 */
public class CycleHandler extends BaseAction {

    private final OutgoingReferencesView view;

    public CycleHandler(OutgoingReferencesView view) {
        this.view = view;
        putValue(NAME, "Go To Start Of Cycle");
        putValue(SHORT_DESCRIPTION, "Select the node further up that shows the same object");
        // Starts disabled, because no node is selected until the first selection change.
        setEnabled(false);
    }

    /** Enabled only while the selected node closes a cycle. */
    public void selectionChanged(ReferenceSelection selection) {
        // A node without an object cannot close a cycle, and findStart is then not called at all.
        setEnabled(selection.getObject() != null && findStart() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ObjectNode start = findStart();
        if (start != null) {
            TreePath path = new TreePath(start.getPath());
            view.getTreeComponent().setSelectionPath(path);
            // Scrolled after selecting, because the ancestor may lie far above the visible part of
            // the tree.
            view.getTreeComponent().scrollPathToVisible(path);
        }
    }

    /** The nearest ancestor that shows the selected node's object, null if there is none. */
    private ObjectNode findStart() {
        ObjectNode node = view.getSelectedNode();
        // hasAncestorFor rules out nodes that close no cycle before the walk up the parents.
        if (!(node instanceof ReferenceNode) || !((ReferenceNode) node).hasAncestorFor(node.getObject())) {
            return null;
        }
        // The walk stops at the first parent that is not a ReferenceNode and returns the nearest
        // match. It can still end with null, and then nothing is selected.
        for (TreeNode parent = node.getParent(); parent instanceof ReferenceNode; parent = parent.getParent()) {
            if (node.sameObjectAs((ObjectNode) parent)) {
                return (ObjectNode) parent;
            }
        }
        return null;
    }
}
