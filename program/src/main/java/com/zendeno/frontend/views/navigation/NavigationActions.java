package com.zendeno.frontend.views.navigation;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.base.DialogHost;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * The back and forward actions of a window's views: they call the window's goBack and goForward
 * and are enabled while the sidebar has a view to go to in that direction.
 */
public class NavigationActions {
    private final BaseAction backAction;
    private final BaseAction forwardAction;

    /**
     * Both actions keep this window and call it on every click.
     */
    public NavigationActions(final DialogHost window) {
        backAction = new BaseAction("Back") {
            @Override
            public void actionPerformed(ActionEvent e) {
                window.goBack();
            }
        };
        backAction.putValue(Action.SHORT_DESCRIPTION, "Go back to the view shown before");
        forwardAction = new BaseAction("Forward") {
            @Override
            public void actionPerformed(ActionEvent e) {
                window.goForward();
            }
        };
        forwardAction.putValue(Action.SHORT_DESCRIPTION, "Go forward to the next view");
        // Both start disabled until the window reports a view to go to.
        updateState(false, false);
    }

    public BaseAction getBackAction() {
        return backAction;
    }

    public BaseAction getForwardAction() {
        return forwardAction;
    }

    /** Enables each action where there is a view to go to. */
    public void updateState(boolean canGoBack, boolean canGoForward) {
        // Each direction is set on its own; either can be enabled without the other.
        backAction.setEnabled(canGoBack);
        forwardAction.setEnabled(canGoForward);
    }
}
