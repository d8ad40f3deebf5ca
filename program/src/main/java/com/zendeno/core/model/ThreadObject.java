package com.zendeno.core.model;

import com.zendeno.core.analysis.HeapVisitor;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A class object as its class dump record gives it: its object id is the id of the class, the
 * object references of its constant pool are kept as references and the static values as values.
 */
public class ThreadObject extends ClassObject {
    protected ArrayList<ObjectReference> references = new ArrayList<ObjectReference>();
    protected ClassLoaderInfo loaderInfo;

    public ThreadObject(LongMap<ClassDescriptor> classes) {
        super(classes);
    }

    /**
     * Reads the constant pool, the static fields and the instance field table of the record. The
     * static values are kept, references as the dump's object ids; the visitor is told the
     * references of the constant pool, of the static fields (by field index), the class loader and
     * the superclass.
     */
    @Override
    protected void visitFields(HeapVisitor visitor) throws IOException {
        // Both lists are cleared first, so visiting the same record again does not append to the
        // values of the earlier visit.
        staticValues.clear();
        constants.clear();
        // The visitor hears of the object itself, with index -1, before any of its references.
        visitor.visitObject(this, -1);
        // Each constant pool entry is a 2-byte index (skipped), a type byte and a value. Only
        // object entries are kept; the ConstantEntry position is the loop index, not the skipped
        // pool index.
        int count = input.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            input.skipBytes(2);
            int type = input.readUnsignedByte();
            if (type == FieldInfo.OBJECT_TYPE) {
                long id = input.readId();
                constants.add(new ConstantEntry(id));
                visitor.visitReference(this, id, false, i);
            } else {
                // A nameless descriptor of the entry's type, used only to read the value and move
                // past it.
                new FieldDescriptor(null, "", type).readValue(input);
            }
        }
        count = input.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            // Each static field starts with its name id, which is skipped.
            input.skipBytes(input.getIdSize());
            int type = input.readUnsignedByte();
            if (type == FieldInfo.OBJECT_TYPE) {
                long id = input.readId();
                // Object and primitive statics share one list in field order, so the index given
                // to the visitor is the list position.
                staticValues.add(id);
                visitor.visitReference(this, id, true, i);
            } else {
                staticValues.add(toBits(new FieldDescriptor(null, "", type).readValue(input)));
            }
        }
        // Instance field table: each entry is an id plus a type byte. For example, 3 fields with
        // 8-byte ids skip 3 * 9 = 27 bytes.
        input.skipBytes(input.readUnsignedShort() * (input.getIdSize() + 1));
        // loaderInfo must be set before this call. classLoader is set even for id 0, but the
        // visitor hears only of a nonzero loader.
        classLoader = new ObjectRef(loaderInfo.getLoaderId());
        if (loaderInfo.getLoaderId() != 0L) {
            visitor.visitReference(this, loaderInfo.getLoaderId(), false, 0);
        }
        ClassDescriptor descriptor = getClassDescriptor();
        // superId is null without a descriptor; an id of 0 is not reported, like the loader.
        Long superId = descriptor == null ? null : descriptor.getSuperClassId();
        if (superId != null && superId.longValue() != 0L) {
            visitor.visitReference(this, superId.longValue(), false, 0);
        }
    }

    /**
     * A primitive static value as the long that holds its bits.
     */
    private static long toBits(Object value) {
        // A double keeps its raw 64 bits. A float's 32 bits are sign-extended, so -1.0f (int bits
        // 0xBF800000) becomes 0xFFFFFFFFBF800000. Integer types widen with their sign.
        if (value instanceof Number) {
            return value instanceof Double ? Double.doubleToRawLongBits((Double) value)
                : value instanceof Float ? Float.floatToRawIntBits((Float) value) : ((Number) value).longValue();
        }
        if (value instanceof Character) {
            return (Character) value;
        }
        // A char gives its code and true gives 1; false and any other value give 0.
        return Boolean.TRUE.equals(value) ? 1L : 0L;
    }
}
