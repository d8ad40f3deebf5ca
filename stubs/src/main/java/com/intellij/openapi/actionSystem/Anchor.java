package com.intellij.openapi.actionSystem;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// where an action goes in a group.
public enum Anchor {
    FIRST, LAST, BEFORE, AFTER
}
