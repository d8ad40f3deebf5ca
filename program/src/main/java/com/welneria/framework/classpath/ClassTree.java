package com.welneria.framework.classpath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The classes of a class path in a tree: one node per package (by its full name, in name order),
 * its classes below it by simple name. A filter text shows only the classes whose name contains it,
 * ignoring case.
 */
public class ClassTree extends JTree {
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    /**
     * Covers every class, filtered or not. Names are unique as listClasses returns them; a
     * repeated name would keep the last.
     */
    private final Map<String, NodeKey> classesByName = new HashMap<String, NodeKey>();
    private List<NodeKey> classes = new ArrayList<NodeKey>();
    private String filter = "";

    public ClassTree() {
        setModel(new DefaultTreeModel(root));
        setRootVisible(false);
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    public void setClasses(List<NodeKey> classes) {
        // Kept as given, not copied; rebuild reads it again on every filter change.
        this.classes = classes;
        classesByName.clear();
        for (NodeKey key : classes) {
            classesByName.put(key.getClassName(), key);
        }
        rebuild();
    }

    public void setFilter(String filter) {
        // Null or blank means no filter. The text is trimmed and lower-cased in the root locale so
        // it compares with the lower-cased names in rebuild.
        this.filter = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        rebuild();
    }

    /** The class of that name on the class path, whether the filter shows it or not; null if none. */
    public NodeKey findNode(String className) {
        return classesByName.get(className);
    }

    /** The selected class, or null if none (or a package) is selected. */
    public NodeKey getSelectedClass() {
        TreePath path = getSelectionPath();
        if (path == null) {
            return null;
        }
        // Every node is a DefaultMutableTreeNode, since rebuild alone adds nodes.
        Object value = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        return value instanceof NodeKey ? (NodeKey) value : null;
    }

    public void selectClass(String className) {
        // Only nodes the filter shows are searched; a hidden class is not selected, and the
        // current selection stays.
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode packageNode = (DefaultMutableTreeNode) root.getChildAt(i);
            for (int j = 0; j < packageNode.getChildCount(); j++) {
                DefaultMutableTreeNode classNode = (DefaultMutableTreeNode) packageNode.getChildAt(j);
                if (((NodeKey) classNode.getUserObject()).getClassName().equals(className)) {
                    TreePath path = new TreePath(classNode.getPath());
                    setSelectionPath(path);
                    scrollPathToVisible(path);
                    return;
                }
            }
        }
    }

    private void rebuild() {
        // A TreeMap orders packages by name, so the default package ("") comes first.
        Map<String, List<NodeKey>> packages = new TreeMap<String, List<NodeKey>>();
        for (NodeKey key : classes) {
            // Matches the full name, package included: the filter "util" shows every class of
            // java.util.
            if (filter.isEmpty() || key.getClassName().toLowerCase(Locale.ROOT).contains(filter)) {
                packages.computeIfAbsent(key.getPackageName(), p -> new ArrayList<NodeKey>()).add(key);
            }
        }
        // The nodes are new on every rebuild, so an earlier selection does not carry over.
        root.removeAllChildren();
        for (Map.Entry<String, List<NodeKey>> entry : packages.entrySet()) {
            DefaultMutableTreeNode packageNode = new DefaultMutableTreeNode(entry.getKey().isEmpty() ? "(default package)" : entry.getKey());
            // Case-sensitive order: "Zeta" sorts before "alpha".
            entry.getValue().sort((a, b) -> a.getSimpleName().compareTo(b.getSimpleName()));
            for (NodeKey key : entry.getValue()) {
                // False: class nodes take no children, so they show as leaves.
                packageNode.add(new DefaultMutableTreeNode(key, false));
            }
            root.add(packageNode);
        }
        ((DefaultTreeModel) getModel()).reload();
        // with a filter, or a single package, the classes show at once
        if (!filter.isEmpty() || root.getChildCount() == 1) {
            // getRowCount grows as rows expand; with two levels, expanding every package row shows
            // all classes.
            for (int i = 0; i < getRowCount(); i++) {
                expandRow(i);
            }
        }
    }
}
