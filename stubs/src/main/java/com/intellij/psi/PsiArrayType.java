package com.intellij.psi;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// an array type.
public class PsiArrayType extends PsiType {
    private final PsiType componentType;

    public PsiArrayType(PsiType componentType) {
        this.componentType = componentType;
    }

    public PsiType getComponentType() {
        return componentType;
    }

    @Override
    public String getCanonicalText() {
        return componentType.getCanonicalText() + "[]";
    }
}
