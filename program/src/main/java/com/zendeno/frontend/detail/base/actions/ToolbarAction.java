package com.zendeno.frontend.detail.base.actions;

import com.welneria.framework.gui.BaseAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action of a view's tool bar whose work the view does: the view sets the handler and enables
 * the action while it is applicable to the selection.
 */
@SuppressWarnings("serial")
public abstract class ToolbarAction extends BaseAction {
    private ActionListener handler;

    public void setHandler(ActionListener handler) {
        this.handler = handler;
    }

    /** Whether the action can be used at all in the view. */
    public boolean isApplicable() {
        return true;
    }

    public void actionPerformed(ActionEvent e) {
        // Does nothing without a handler, and nothing while the action is disabled.
        if (handler != null && isEnabled()) {
            // Passes the event on with this action as its source and its name as the command, so
            // one handler can tell actions apart.
            handler.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String) getValue(NAME)));
        }
    }
}
