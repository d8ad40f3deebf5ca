/*
 * Supplies the class descriptor that the panel's source and bytecode actions query.
 */
package com.zendeno.frontend.references;

import com.zendeno.core.model.ClassDescriptor;

public interface ReferenceTargetProvider {

    public ClassDescriptor getReferenceTarget();

}
