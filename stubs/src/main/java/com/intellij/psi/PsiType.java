package com.intellij.psi;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a type as written in the sources.
public abstract class PsiType {
    /** The type's full text: qualified names and type arguments. */
    public abstract String getCanonicalText();

    public boolean equalsToText(String text) {
        return text.equals(getCanonicalText());
    }
}
