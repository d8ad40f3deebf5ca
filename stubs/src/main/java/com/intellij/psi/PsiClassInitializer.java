package com.intellij.psi;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// an instance or static initializer block.
public interface PsiClassInitializer extends PsiMember {
}
