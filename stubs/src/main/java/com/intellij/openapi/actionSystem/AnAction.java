package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// an action of the menus and tool bars.
public abstract class AnAction {
    private final String text;
    private final String description;
    private final Icon icon;

    protected AnAction() {
        this(null, null, null);
    }

    protected AnAction(String text, String description, Icon icon) {
        this.text = text;
        this.description = description;
        this.icon = icon;
    }

    public abstract void actionPerformed(AnActionEvent event);
}
