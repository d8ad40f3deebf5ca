package com.zendeno.frontend.detail.common.tree;

import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.MethodInfo;

/**
 * A node of a detail tree that stands for a method: the actions on a selected node read its method.
 */
public interface DetailNode {
    MethodInfo getMethodInfo();

    default ClassDescriptor getClassDescriptor() {
        MethodInfo method = getMethodInfo();
        return method == null ? null : method.getClassDescriptor();
    }

    /** Whether the node says what kind of method it is (a split or a merged one ...). */
    default boolean hasMethodKind() {
        return getMethodKind() != null;
    }

    default Object getMethodKind() {
        return null;
    }
}
