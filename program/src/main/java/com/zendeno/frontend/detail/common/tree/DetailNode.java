package com.zendeno.frontend.detail.common.tree;

import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.MethodInfo;

/**
 * A node of a detail tree that stands for a method: the actions on a selected node read its method.
 */
public interface DetailNode {
    MethodInfo getMethodInfo();

    /**
     * Gives null instead of failing for a node without a method; otherwise the class that declares
     * the node's method.
     */
    default ClassDescriptor getClassDescriptor() {
        MethodInfo method = getMethodInfo();
        return method == null ? null : method.getClassDescriptor();
    }

    /** Whether the node says what kind of method run it is ({@link #getMethodKind()}). */
    default boolean hasMethodKind() {
        return true;
    }

    /**
     * The kind of the node's method run, its line number: -4 the current exceptional run, -5 the
     * merged exceptional runs, -6 to -505 single exceptional runs.
     */
    short getMethodKind();
}
