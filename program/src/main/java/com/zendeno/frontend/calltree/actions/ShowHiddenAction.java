/*
 * A Swing action bound to one call tree view that puts hidden nodes back, offered through a menu,
 * a toolbar with a large icon and two-word label, and a keystroke. The constructor only fills in
 * the action's display values, and actionPerformed ignores the event and hands the work to the
 * view.
 */
package com.zendeno.frontend.calltree.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Shows nodes previously hidden with HideSelectedAction.
 */
public class ShowHiddenAction extends BaseAction {
    /**
     * Same keystroke as the restore sub-trees shortcut.
     */
    public static final KeyStroke showHiddenShortcut = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
    private static final Object showHiddenIcon = FrontendUi.loadImage("element_add_16.png");
    private static final Object showHiddenLargeIcon = FrontendUi.loadImage("element_add_24.png");

    private AbstractCallTreeView treeView;

    /**
     * Unlike RestoreSubTreesAction, there is no setEnabled(false) here, so the enabled state is
     * left as the base action sets it.
     */
    public ShowHiddenAction(AbstractCallTreeView treeView) {
        this.treeView = treeView;
        putValue(NAME, "Show Hidden");
        putValue(SMALL_ICON, showHiddenIcon);
        putValue("largeIcon", showHiddenLargeIcon);
        putValue(SHORT_DESCRIPTION, "Show previously hidden nodes");
        putValue(ACCELERATOR_KEY, showHiddenShortcut);
        // The toolbar label is split into two array entries, as ShowCallGraphAction also does.
        putValue("toolbarText", new String[]{"Show", "Hidden"});
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The view decides which hidden nodes come back; no selection is needed.
        treeView.showHiddenNodes();
    }
}
