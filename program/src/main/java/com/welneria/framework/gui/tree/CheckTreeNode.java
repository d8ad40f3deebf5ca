package com.welneria.framework.gui.tree;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeModel;

/**
 * A node of a check box tree that is its own item: a text, a description shown as its tool tip,
 * and its checked state. Checking it can check what lies below it.
 */
public class CheckTreeNode extends ItemNode {
    private final String text;
    private final String description;
    private boolean checked;

    public CheckTreeNode(DefaultTreeModel model, boolean leaf, String text, String description) {
        // The node is its own item, so none is passed up.
        super(model, null);
        this.text = text;
        this.description = description;
        // A leaf node is not allowed to have children.
        setAllowsChildren(!leaf);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /** Checks or unchecks the node, and, if asked, its children (and theirs). */
    @Override
    public void setChecked(boolean checked, boolean updateChildren) {
        // The node's own flag is set first, so isChecked already gives the new state while the
        // parent's handling runs.
        this.checked = checked;
        super.setChecked(checked, updateChildren);
    }

    @Override
    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public Icon getSelectedIcon() {
        // The same icon is used when selected; since it is null, no icon is shown.
        return getIcon();
    }

    @Override
    public Icon getDisabledIcon() {
        return null;
    }

    @Override
    public boolean isEditable() {
        // Only the check state changes; the text cannot be edited.
        return false;
    }
}
