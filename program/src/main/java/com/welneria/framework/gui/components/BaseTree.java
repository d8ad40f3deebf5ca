package com.welneria.framework.gui.components;

import javax.swing.JTree;
import javax.swing.text.Position;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of the GUI framework. Its search mode says who answers typed letters: with
 * SEARCH_PREFIX the tree moves to the next row starting with them, with SEARCH_QUICK a quick search
 * takes them and the tree does not.
 */
public class BaseTree extends JTree {
    /** The condition of a key stroke that the component does not answer to. */
    public static final int WHEN_NEVER_RECEIVED = UNDEFINED_CONDITION;

    public static final int SEARCH_PREFIX = 0;
    public static final int SEARCH_QUICK = 1;

    private int searchMode = SEARCH_PREFIX;

    public BaseTree() {
    }

    public BaseTree(TreeModel model) {
        super(model);
    }

    /**
     * Any value other than SEARCH_PREFIX turns the tree's own prefix search off, not only
     * SEARCH_QUICK.
     */
    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    public int getSearchMode() {
        return searchMode;
    }

    @Override
    public TreePath getNextMatch(String prefix, int startingRow, Position.Bias bias) {
        // A null result means JTree's typed-letter navigation finds no row, so the selection stays
        // where the quick search puts it.
        return searchMode == SEARCH_PREFIX ? super.getNextMatch(prefix, startingRow, bias) : null;
    }
}
