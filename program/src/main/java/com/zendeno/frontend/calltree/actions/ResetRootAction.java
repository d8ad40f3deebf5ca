/*
 * Abstract action that undoes a set root. It clears the filters on a FilterableTreeListener,
 * switches the navigator's root off, updates the view state and then calls onReset for subclass
 * work. setNavigator must be called before the action fires, because actionPerformed reaches the
 * view through the navigator's model. The action starts disabled.
 */
package com.zendeno.frontend.calltree.actions;

import com.welneria.framework.gui.KeyUtil;
import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.FilterableTreeListener;
import com.zendeno.frontend.calltree2.SubTreeNavigator;
import com.zendeno.frontend.calltree2.TreeListener;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class ResetRootAction extends BaseAction {
    public static final Icon showAllIcon = FrontendUi.loadImage("root_reset_16.png");
    public static final Icon showAllLargeIcon = FrontendUi.loadImage("root_reset_24.png");
    public static final KeyStroke showAllShortcut = KeyStroke.getKeyStroke(
        KeyEvent.VK_R, InputEvent.ALT_MASK | KeyUtil.MENU_MASK | InputEvent.SHIFT_MASK);
    private SubTreeNavigator navigator;

    public ResetRootAction() {
        putValue(NAME, "Reset Root And Show All");
        putValue(SMALL_ICON, showAllIcon);
        putValue("largeIcon", showAllLargeIcon);
        putValue(ACCELERATOR_KEY, showAllShortcut);
        putValue(SHORT_DESCRIPTION, "Reset call tree root and show all nodes");
        // The toolbar text here is one string, unlike the two-word arrays in the other actions.
        putValue("toolbarText", "Show All");

        setEnabled(false);
    }

    public void setNavigator(SubTreeNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AbstractCallTreeView treeView = navigator.getModel().getView();
        TreeListener listener = treeView.getState();
        // Only a FilterableTreeListener holds filters; other listeners are left alone.
        if (listener instanceof FilterableTreeListener) {
            ((FilterableTreeListener)listener).setFilters(null);
        }
        navigator.setRootActive(false);
        treeView.updateState();
        // onReset runs after updateState, so subclasses see the view already reset.
        onReset();
    }

    protected abstract void onReset();
}
