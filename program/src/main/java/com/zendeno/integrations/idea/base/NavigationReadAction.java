package com.zendeno.integrations.idea.base;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.zendeno.integrations.protocol.NavigationRequest;

/**
 * Finds the class and member of a navigation request and shows the member, else the class.
 */
class NavigationReadAction implements Computable<Boolean> {
    private final SourceNavigationHandler handler;
    private final Project project;
    private final NavigationRequest request;

    NavigationReadAction(SourceNavigationHandler handler, Project project, NavigationRequest request) {
        this.handler = handler;
        this.project = project;
        this.request = request;
    }

    @Override
    public Boolean compute() {
        PsiClass psiClass = SourceNavigationHandler.resolveTargetClass(handler, project, request);
        // Prefers the member. A null member falls back to the class.
        PsiMember psiMember = SourceNavigationHandler.resolveMember(handler, psiClass, request);
        Navigatable target = psiMember != null ? psiMember : psiClass;
        // Returns false when neither resolved or the target cannot navigate.
        if (target != null && target.canNavigate()) {
            // True asks for focus on the target.
            target.navigate(true);
            return true;
        }
        return false;
    }
}
