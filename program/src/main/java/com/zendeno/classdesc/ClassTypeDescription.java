package com.zendeno.classdesc;

import com.welneria.core.util.TypeDescriptor;

/**
 * The description of a value whose type is a class, or a primitive type that stands for its
 * class, as {@link ClassDescriber} describes the parameters of a method.
 */
public class ClassTypeDescription extends TypeDescription {
    /**
     * Adds nothing to TypeDescription; only the class tells this kind of value apart.
     */
    public ClassTypeDescription(TypeDescriptor descriptor) {
        super(descriptor);
    }
}
