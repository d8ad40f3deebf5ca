package com.intellij.psi;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a node of the program structure tree the host builds from a project's sources.
public interface PsiElement {
    PsiElement getParent();

    PsiElement[] getChildren();
}
