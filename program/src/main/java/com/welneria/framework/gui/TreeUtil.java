package com.welneria.framework.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Keeps the expanded, collapsed and selected rows of a tree across a new model: the paths taken
 * from the old model are mapped onto the new one by a PathMatcher, and the rows they lead to are
 * expanded, collapsed or selected again.
 */
public class TreeUtil {
    private TreeUtil() {
    }

    /** Finds the path of a new model that stands for a path of the old one, or null. */
    public interface PathMatcher {
        TreePath remapPath(TreePath path, TreeModel model);
    }

    /** A matcher that names its method resolvePath. */
    public interface PathResolver extends PathMatcher {
        TreePath resolvePath(TreePath path, TreeModel model);

        /**
         * A PathResolver is used as a matcher through this default, so implementing resolvePath
         * alone is enough.
         */
        default TreePath remapPath(TreePath path, TreeModel model) {
            return resolvePath(path, model);
        }
    }

    /** Matches the nodes of a path by their string, level by level from the root. */
    public static class DefaultPathMatcher implements PathMatcher {
        public TreePath remapPath(TreePath path, TreeModel model) {
            Object node = model.getRoot();
            // The roots must match by string as well. A root renamed in the new model maps no path
            // at all.
            if (node == null || !Objects.equals(String.valueOf(path.getPathComponent(0)), String.valueOf(node))) {
                return null;
            }
            TreePath mapped = new TreePath(node);
            // Example: old [Root, A, B] needs a child "A" under the new root and a child "B" under
            // that. If any level is missing, the whole path maps to null rather than to the part
            // that matched.
            for (int level = 1; level < path.getPathCount(); level++) {
                String name = String.valueOf(path.getPathComponent(level));
                Object match = null;
                // The first child with an equal string wins, so among duplicate names the first
                // one is taken.
                for (int i = 0; i < model.getChildCount(node) && match == null; i++) {
                    Object child = model.getChild(node, i);
                    if (name.equals(String.valueOf(child))) {
                        match = child;
                    }
                }
                if (match == null) {
                    return null;
                }
                node = match;
                mapped = mapped.pathByAddingChild(node);
            }
            return mapped;
        }
    }

    /** A default matcher that also keeps the paths it found, so a selection can be kept visible after them. */
    public static class ExpansionState extends DefaultPathMatcher {
        /**
         * This list grows with every path found and is never cleared. The getter hands out the
         * list itself.
         */
        private final List<TreePath> restored = new ArrayList<TreePath>();

        @Override
        public TreePath remapPath(TreePath path, TreeModel model) {
            TreePath mapped = super.remapPath(path, model);
            if (mapped != null) {
                restored.add(mapped);
            }
            return mapped;
        }

        public List<TreePath> getRestoredPaths() {
            return restored;
        }
    }

    /** Told of each path that was restored. */
    public static class PathCallback {
        public void onPathRestored(TreePath path) {
        }
    }

    /**
     * Only descendants of the root are listed. The result is empty, never null, when there is no
     * root or nothing is expanded.
     */
    public static List<TreePath> getExpandedPaths(JTree tree) {
        List<TreePath> paths = new ArrayList<TreePath>();
        Object root = tree.getModel().getRoot();
        if (root != null) {
            Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(root));
            if (expanded != null) {
                paths.addAll(Collections.list(expanded));
            }
        }
        return paths;
    }

    /** The paths of the shown rows that could be expanded but are not. */
    public static List<TreePath> getCollapsedPaths(JTree tree) {
        List<TreePath> paths = new ArrayList<TreePath>();
        // Only rows shown now are looked at, so a collapsed node under a collapsed parent is not
        // listed. Leaves are skipped since they can't expand.
        for (int row = 0; row < tree.getRowCount(); row++) {
            TreePath path = tree.getPathForRow(row);
            if (!tree.isExpanded(path) && !tree.getModel().isLeaf(path.getLastPathComponent())) {
                paths.add(path);
            }
        }
        return paths;
    }

    public static List<TreePath> getSelectedPaths(JTree tree) {
        TreePath[] selection = tree.getSelectionPaths();
        // The result is a new list the caller may change, and it is empty when nothing is
        // selected.
        return selection == null ? new ArrayList<TreePath>() : new ArrayList<TreePath>(java.util.Arrays.asList(selection));
    }

    public static TreePath mapPath(JTree tree, TreePath path, PathMatcher matcher) {
        // A null path gives null without asking the matcher.
        return path == null ? null : matcher.remapPath(path, tree.getModel());
    }

    public static void expandAll(JTree tree) {
        // getRowCount is read again each pass, so rows shown by expanding earlier ones are visited
        // too and the whole tree opens.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /** Expands the rows the paths lead to in the tree's model now. */
    public static void restoreExpandedPaths(JTree tree, List<TreePath> paths, PathMatcher matcher) {
        if (paths != null) {
            for (TreePath path : paths) {
                // Paths that match nothing in the new model are skipped.
                TreePath mapped = mapPath(tree, path, matcher);
                if (mapped != null) {
                    tree.expandPath(mapped);
                }
            }
        }
    }

    public static void restorePathArray(JTree tree, TreePath[] paths, PathMatcher matcher) {
        if (paths != null) {
            // A null array does nothing.
            restoreExpandedPaths(tree, java.util.Arrays.asList(paths), matcher);
        }
    }

    /** Collapses the rows the paths lead to, telling the callback of each. */
    public static void restorePaths(JTree tree, List<TreePath> paths, PathMatcher matcher, PathCallback callback) {
        if (paths != null) {
            for (TreePath path : paths) {
                TreePath mapped = mapPath(tree, path, matcher);
                if (mapped != null) {
                    tree.collapsePath(mapped);
                    if (callback != null) {
                        // The callback hears only of paths that were matched and collapsed.
                        callback.onPathRestored(mapped);
                    }
                }
            }
        }
    }

    /** Selects the rows the paths lead to. */
    public static void restorePathList(JTree tree, List<TreePath> paths, PathMatcher matcher) {
        List<TreePath> selection = new ArrayList<TreePath>();
        if (paths != null) {
            for (TreePath path : paths) {
                TreePath mapped = mapPath(tree, path, matcher);
                if (mapped != null) {
                    selection.add(mapped);
                }
            }
        }
        // When nothing maps, the current selection is kept rather than cleared.
        if (!selection.isEmpty()) {
            tree.setSelectionPaths(selection.toArray(new TreePath[0]));
        }
    }

    /** Selects the row the path leads to and scrolls to it. */
    public static void restoreSelection(JTree tree, TreePath path, PathMatcher matcher) {
        // A null or unmatched path leaves selection and scrolling as they are.
        TreePath mapped = mapPath(tree, path, matcher);
        if (mapped != null) {
            tree.setSelectionPath(mapped);
            tree.scrollPathToVisible(mapped);
        }
    }
}
