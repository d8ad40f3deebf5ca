package com.intellij.psi;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// an anonymous class.
public interface PsiAnonymousClass extends PsiClass {
}
