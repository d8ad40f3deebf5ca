package com.intellij.psi;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a class type, resolved to its class with the type arguments.
public abstract class PsiClassType extends PsiType {
    public abstract ClassResolveResult resolveGenerics();

    public interface ClassResolveResult {
        PsiClass getElement();
    }
}
