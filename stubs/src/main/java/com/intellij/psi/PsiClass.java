package com.intellij.psi;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a class or interface.
public interface PsiClass extends PsiMember {
    String getQualifiedName();

    PsiClass findInnerClassByName(String name, boolean checkBases);

    PsiMethod[] findMethodsByName(String name, boolean checkBases);

    PsiMethod[] getConstructors();

    PsiClassInitializer[] getInitializers();

    PsiClass getSuperClass();
}
