package com.intellij.psi.util;

import com.intellij.psi.PsiClass;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// facts about program elements.
public class PsiUtil {
    /** A nested class that isn't static: its constructors take the outer instance first. */
    public static boolean isInnerClass(PsiClass psiClass) {
        return !psiClass.hasModifierProperty("static") && PsiTreeUtil.getParentOfType(psiClass, PsiClass.class) != null;
    }
}
