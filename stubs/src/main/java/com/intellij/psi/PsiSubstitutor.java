package com.intellij.psi;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the binding of type parameters to types (EMPTY binds none).
public interface PsiSubstitutor {
    PsiSubstitutor EMPTY = new PsiSubstitutor() {
    };
}
