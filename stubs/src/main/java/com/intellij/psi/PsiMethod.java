package com.intellij.psi;

import com.intellij.psi.util.MethodSignature;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a method or constructor.
public interface PsiMethod extends PsiMember {
    MethodSignature getSignature(PsiSubstitutor substitutor);

    boolean isConstructor();
}
