package com.welneria.framework.gui.quicksearch;

import com.welneria.framework.gui.StyledLabelUtil;

import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class SearchableTree extends com.welneria.framework.gui.components.BaseTree
    implements QuickSearchable {

    /** Indicates whether to respond to KeyStroke bindings */
    private boolean searchDisabled = false;

    /**
     * Creates an instance of <b>SearchableTree</b> containing data specific
     * to a search controller.
     *
     * @param newModel the <code>TreeModel</code> on which this
     *                 instance of <code>SearchableTree</code> is based.
     */
    public SearchableTree(TreeModel newModel) {
        super(newModel);

        setSearchMode(1);
    }

    /**
     * Automatically respond to KeyStroke bindings so long as they are
     * not disabled.
     *
     * @param ks a KeyStroke used to lookup the binding action
     */
    @Override
    public int getConditionForKeyStroke(KeyStroke ks) {
        // While disabled, every binding reports WHEN_NEVER_RECEIVED. Swing then skips the tree's
        // own actions, and the keys stay with the search.
        if (searchDisabled) {
            return WHEN_NEVER_RECEIVED;
        } else {
            return super.getConditionForKeyStroke(ks);
        }
    }

    /**
     * Disables or reenables the handling of KeyStroke bindings.
     *
     * @param disabled true to disable KeyStroke response.
     */
    @Override
    public void setSearchDisabled(boolean disabled) {
        this.searchDisabled = disabled;
    }

    /** While a quick search is active, the tree leaves the keys to it. */
    public void setSearchActive(boolean active) {
        setSearchDisabled(active);
    }

    public String getPathText(TreePath path) {
        // The last path component must be a DefaultMutableTreeNode. Its rendered text is turned
        // into plain text before matching.
        return StyledLabelUtil.toPlainText(TreeNodeTexts.textOf((DefaultMutableTreeNode)path.
            getLastPathComponent(),
            getCellRenderer(), this));
    }
}
