package com.intellij.openapi.actionSystem;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the line between actions of a group.
public final class Separator extends AnAction {
    private static final Separator INSTANCE = new Separator();

    public static Separator getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here; IntelliJ's Separator throws UnsupportedOperationException.
     */
    @Override
    public void actionPerformed(AnActionEvent event) {
    }
}
