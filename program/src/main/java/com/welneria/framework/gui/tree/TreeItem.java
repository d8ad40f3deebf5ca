package com.welneria.framework.gui.tree;

import javax.swing.Icon;

/** An entry of a check box tree: its text and icons, and whether it is checked. */
public interface TreeItem extends CheckableNode {
    String getText();

    Icon getIcon();

    Icon getSelectedIcon();

    Icon getDisabledIcon();

    boolean isChecked();

    /** Checks or unchecks the item (and, if asked, what lies below it). */
    void setChecked(boolean checked, boolean updateChildren);

    boolean isCheckEnabled();

    boolean isEditable();

    boolean isVisible();
}
