package com.zendeno.frontend.references;

import com.zendeno.core.heap.ClassDescriptor;

/**
 * Supplies the class descriptor that reference actions act on.
 */
public interface ReferenceTargetProvider {

    public ClassDescriptor getReferenceTarget();

}
