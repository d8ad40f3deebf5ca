/*
 * Resolves a navigation request to a class, or to a member of it, and schedules the editor jump.
 * Navigator runs compute inside a read action, and compute calls back into Navigator's static
 * resolve helpers. The actual navigation and the window raise are deferred with invokeLater, so
 * they run on the event dispatch thread after the read action has ended. The returned Boolean only
 * says whether a navigable target was found, not whether the jump succeeded.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.zendeno.integrations.protocol.NavigationRequest;

import java.awt.Window;

class NavigateComputable implements Computable<Boolean> {
    final Project project;
    final NavigationRequest request;
    final Navigator navigator;

    NavigateComputable(final Navigator navigator, final Project project, final NavigationRequest request) {
        super();
        this.navigator = navigator;
        this.project = project;
        this.request = request;
    }

    @Override
    public Boolean compute() {
        final PsiClass psiClass = Navigator.resolveClassFor(this.navigator, this.project, this.request);
        final PsiMember psiMember = Navigator.resolveMemberFor(this.navigator, psiClass, this.request);
        // A member found in the class or one of its superclasses wins; if none is found, the class
        // itself becomes the target.
        final Object target = psiMember != null ? psiMember : psiClass;
        if (target != null && ((Navigatable) target).canNavigate()) {
            final Application application = ApplicationManager.getApplication();
            // Copied into a local so the lambda captures just the project.
            final Project project = this.project;
            application.invokeLater(() -> navigateAndFocus((Navigatable) target, project));
            return true;
        }
        return false;
    }

    private static void navigateAndFocus(final Navigatable navigatable, final Project project) {
        navigatable.navigate(true);
        // Brings the project's IDE window to the front after the editor has opened, so the jump is
        // visible.
        final Window window = WindowManager.getInstance().suggestParentWindow(project);
        if (window != null) {
            window.toFront();
        }
    }
}
