/*
 * A Swing action bound to one call tree view: the constructor sets its label, icon and keystroke,
 * and actionPerformed ignores the event and hands the restore to that view.
 */
package com.zendeno.frontend.calltree.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Restores removed sub-trees by clearing the view's filter state; disabled until
 * RemoveSubTreeAction enables it.
 */
public class RestoreSubTreesAction extends BaseAction {
    /**
     * Same keystroke as the show hidden shortcut.
     */
    public static final KeyStroke restoreShortcut = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
    public static final Icon restoreIcon = FrontendUi.loadImage("element_tree_add_16.png");
    private AbstractCallTreeView treeView;

    public RestoreSubTreesAction(AbstractCallTreeView treeView) {
        this.treeView = treeView;
        putValue(NAME, "Restore Removed Sub-Trees");
        putValue(SMALL_ICON, restoreIcon);
        putValue(SHORT_DESCRIPTION, "Restore previously hidden nodes and their sub-trees");
        putValue(ACCELERATOR_KEY, restoreShortcut);
        // Starts disabled; RemoveSubTreeAction.updateRestoreEnabled switches it on while its
        // hidden filter set is non-empty and off again once it is empty.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Needs no selection or dialog; picking individual removed sub-trees is done by
        // RemoveSubTreeAction.showRestoreDialog instead.
        treeView.clearFilterState();
    }
}
