package com.zendeno.integrations.idea.base;

import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiElementFilter;
import com.intellij.psi.util.PsiTreeUtil;
import com.zendeno.integrations.protocol.NavigationHandler;

/**
 * Picks the anonymous classes whose nearest enclosing class is the given one.
 */
class InnerClassFilter implements PsiElementFilter {
    private final PsiClass psiClass;

    InnerClassFilter(NavigationHandler handler, PsiClass psiClass) {
        this.psiClass = psiClass;
    }

    @Override
    public boolean isAccepted(PsiElement element) {
        // getParentOfType does not count the element itself, so this finds the nearest enclosing
        // class. An anonymous class nested in another anonymous class is therefore not accepted.
        return element instanceof PsiAnonymousClass
                && psiClass.equals(PsiTreeUtil.getParentOfType(element, PsiClass.class));
    }
}
