package com.intellij.psi;

import com.intellij.pom.Navigatable;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a class, method, field or initializer.
public interface PsiMember extends PsiElement, Navigatable {
    boolean hasModifierProperty(String name);
}
