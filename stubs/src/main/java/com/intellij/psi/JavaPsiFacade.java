package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// finds a project's classes by qualified name (nested classes joined with '.').
public abstract class JavaPsiFacade {
    public static JavaPsiFacade getInstance(Project project) {
        return project.getService(JavaPsiFacade.class);
    }

    public abstract PsiClass findClass(String qualifiedName, GlobalSearchScope scope);
}
