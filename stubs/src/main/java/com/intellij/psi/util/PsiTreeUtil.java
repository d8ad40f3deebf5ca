package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// walks the program structure tree.
public class PsiTreeUtil {
    /** The elements of the tree under root, root included, that the filter accepts, in source order. */
    public static PsiElement[] collectElements(PsiElement root, PsiElementFilter filter) {
        List<PsiElement> found = new ArrayList<>();
        collect(root, filter, found);
        return found.toArray(new PsiElement[0]);
    }

    private static void collect(PsiElement element, PsiElementFilter filter, List<PsiElement> found) {
        if (filter.isAccepted(element)) {
            found.add(element);
        }
        for (PsiElement child : element.getChildren()) {
            collect(child, filter, found);
        }
    }

    /** The nearest enclosing element of the type, the element itself left out. */
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type) {
        // A null element throws here, where IntelliJ returns null.
        for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return null;
    }
}
