/*
 * Toggles toString() display in a heap tree view by delegating to the view's showToStringValues,
 * with a name, tooltip, icon and keyboard accelerator registered on the action.
 */
package com.zendeno.frontend.heapwalker.actions2;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.KeyUtil;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.heapwalker.references.tree.base.AbstractHeapTreeView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ShowToStringAction extends BaseAction {

    private static final Object ICON = FrontendUi.loadImage("tostring_16.png");

    private AbstractHeapTreeView view;

    /**
     * The accelerator is T combined with the platform menu shortcut mask and Alt.
     */
    private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(
            KeyEvent.VK_T, KeyUtil.MENU_SHORTCUT_MASK | KeyEvent.ALT_DOWN_MASK);

    public ShowToStringAction(AbstractHeapTreeView view) {
        this.view = view;
        putValue(NAME, "Show toString() values");
        putValue(SHORT_DESCRIPTION, "Show toString() values for all visible references in the tree");
        putValue(SMALL_ICON, ICON);
        putValue(ACCELERATOR_KEY, ACCELERATOR);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    	view.showToStringValues();
    }

}
