package com.intellij.pom;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// something the editor can show (open its source at its place).
public interface Navigatable {
    void navigate(boolean requestFocus);

    boolean canNavigate();
}
