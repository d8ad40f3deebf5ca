package com.zendeno.core.model;

import com.zendeno.core.util.collections.maps.LongMap;

/**
 * An instance of a class, with the values of its instance fields in the order of
 * {@link ClassDescriptor#getInstanceFields()}.
 */
public class InstanceObject extends HeapObject {
    private final ClassDescriptor classDescriptor;

    /**
     * @param classDescriptor the class of the object, or null to look it up by the class id
     */
    public InstanceObject(LongMap<ClassDescriptor> classes, ClassDescriptor classDescriptor) {
        super(classes);
        this.classDescriptor = classDescriptor;
    }

    @Override
    public ArrayType getKind() {
        return ArrayType.INSTANCE_OF_CLASS;
    }

    @Override
    public ClassDescriptor getClassDescriptor() {
        // A descriptor given at construction wins; only without one is the class looked up by id,
        // which gives null when there is no class map.
        return classDescriptor != null ? classDescriptor : super.getClassDescriptor();
    }
}
