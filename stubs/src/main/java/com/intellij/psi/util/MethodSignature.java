package com.intellij.psi.util;

import com.intellij.psi.PsiType;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a method's parameter types.
public interface MethodSignature {
    PsiType[] getParameterTypes();
}
