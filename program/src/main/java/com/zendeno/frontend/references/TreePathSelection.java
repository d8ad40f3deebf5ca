/*
 * Turns a JTree's current selection into value objects that pair a session context with the object
 * nodes along each selected path. fromTreeSelection keeps only paths ending in an ObjectNode or
 * CutoffNode and returns them in the order getSelectionPaths gives them.
 */
package com.zendeno.frontend.references;

import com.zendeno.core.session.profiling.SessionContext;
import com.zendeno.frontend.heap.biggest.CutoffNode;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreePathSelection {

    private SessionContext context;
    private List<DefaultMutableTreeNode> nodes;

    public static List<TreePathSelection> fromTreeSelection(JTree tree, SessionContext context) {
        List<TreePathSelection> selection = new ArrayList();
        TreePath[] selectedPaths = tree.getSelectionPaths();
        // getSelectionPaths returns null when nothing is selected, which yields an empty list.
        if (selectedPaths != null) {
            for (TreePath path : selectedPaths) {
                Object lastPathComponent = path.getLastPathComponent();
                if ((lastPathComponent instanceof ObjectNode) || (lastPathComponent instanceof CutoffNode)) {
                    int pathCount = path.getPathCount();
                    List<DefaultMutableTreeNode> subPath = new ArrayList();
                    // the root node at index 0 is skipped
                    for (int i = 1; i < pathCount; i++) {
                        Object pathComponent = path.getPathComponent(i);
                        // Intermediate nodes of other types are dropped: for a path root, group,
                        // objA, cutoff, where group is neither type, the result is objA, cutoff.
                        if ((pathComponent instanceof ObjectNode) || (pathComponent instanceof CutoffNode)) {
                            subPath.add((DefaultMutableTreeNode)pathComponent);
                        }
                    }
                    selection.add(new TreePathSelection(context, subPath));
                }
            }
        }
        return selection;
    }

    public TreePathSelection(SessionContext context, List<DefaultMutableTreeNode> nodes) {
        this.context = context;
        // The list is kept as passed, not copied.
        this.nodes = nodes;
    }

    public SessionContext getContext() {
        return context;
    }

    public List<DefaultMutableTreeNode> getNodes() {
        return nodes;
    }
}
