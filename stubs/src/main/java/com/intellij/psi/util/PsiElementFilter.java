package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// picks elements of a tree.
public interface PsiElementFilter {
    boolean isAccepted(PsiElement element);
}
