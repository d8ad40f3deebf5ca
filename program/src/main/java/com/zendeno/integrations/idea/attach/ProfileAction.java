package com.zendeno.integrations.idea.attach;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;

/**
 * The action that {@link AttachAction} adds to the menus: shows the attach dialog for the event's project.
 */
class ProfileAction extends AnAction {
    /**
     * The attach action that created this menu entry. All work is passed to it.
     */
    private final AttachAction attachAction;

    ProfileAction(AttachAction attachAction, String text, String description, Icon icon) {
        super(text, description, icon);
        this.attachAction = attachAction;
    }

    @Override
    public void actionPerformed(AnActionEvent event) {
        AttachAction.performAction(attachAction, event);
    }
}
