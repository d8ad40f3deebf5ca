package com.zendeno.core.model;

import com.zendeno.core.util.collections.maps.LongMap2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The class object of a class in a heap snapshot, with what it references: the values of the
 * static fields (in the order of {@link ClassDescriptor#getStaticFields()}, object references as
 * ids), the objects of the constant pool, the interfaces and the class loader.
 * {@link #getClassDescriptor()} is the class that the object stands for.
 */
public class ClassObject extends HeapObject {
    protected ArrayList<Long> staticValues = new ArrayList<Long>();
    protected List<ConstantEntry> constants = new ArrayList<ConstantEntry>();
    protected List<ObjectRef> interfaces = new ArrayList<ObjectRef>();
    protected ObjectRef classLoader = new ObjectRef(0L);

    public ClassObject(LongMap2<ClassDescriptor> classes) {
        super(classes);
    }

    @Override
    public ArrayType getKind() {
        return ArrayType.CONCRETE_CLASS;
    }

    public ArrayList<Long> getStaticValues() {
        return staticValues;
    }

    public List<ConstantEntry> getConstants() {
        return constants;
    }

    public List<ObjectRef> getInterfaces() {
        return interfaces;
    }

    public ObjectRef getClassLoader() {
        return classLoader;
    }

    public long getRepresentedClassId() {
        return classId;
    }

    /**
     * Adds a reference for each static field, constant, interface and the class loader that hold
     * the target; without field information every static value counts as a reference.
     */
    public void collectReferences(int target, Collection<HeapReference> result) {
        List<FieldDescriptor> fields = getClassDescriptor() == null ? null : getClassDescriptor().getStaticFields();
        for (int i = 0; i < staticValues.size(); i++) {
            if ((fields == null || fields.get(i).isReference()) && isTarget(staticValues.get(i), target)) {
                result.add(new HeapReference(ReferenceKind.STATIC_FIELD, getIdentifier(), 0L, i, this));
            }
        }
        for (int i = 0; i < constants.size(); i++) {
            if (isTarget(constants.get(i).getId(), target)) {
                result.add(new HeapReference(ReferenceKind.CONSTANT, getIdentifier(), 0L, i, this));
            }
        }
        for (int i = 0; i < interfaces.size(); i++) {
            if (isTarget(interfaces.get(i).getId(), target)) {
                result.add(new HeapReference(ReferenceKind.INTERFACES, getIdentifier(), 0L, i, this));
            }
        }
        if (isTarget(classLoader.getId(), target)) {
            result.add(new HeapReference(ReferenceKind.CLASS_LOADER, getIdentifier(), 0L, 0, this));
        }
    }

    private static boolean isTarget(Long id, int target) {
        return id != null && id.intValue() == target;
    }

    @Override
    public ClassObject clone() {
        ClassObject copy = (ClassObject) super.clone();
        copy.staticValues = new ArrayList<Long>(staticValues);
        return copy;
    }
}
