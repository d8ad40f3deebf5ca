package com.zendeno.core.analysis;

import com.zendeno.core.analysis.input.DumpInput;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.FieldDescriptor;
import com.zendeno.core.model.HeapObject;

import java.io.IOException;

/**
 * A {@link HeapVisitor} that tracks the references of each object that are not null: a reference
 * reported without an index gets the index of the field or element it stands at.
 */
public abstract class ReferenceVisitor extends HeapVisitor {
    private int nextIndex;

    public abstract void startTracking(HeapObject item, int referenceCount) throws IOException;

    /**
     * @param type the index of the field or element
     */
    public abstract void trackReference(HeapObject item, long reference, boolean staticRef, int type) throws IOException;

    /**
     * Whether the references of objects of this kind are tracked.
     */
    public abstract boolean acceptsKind(ArrayType kind);

    @Override
    public final void visitObject(HeapObject item, int referenceCount) throws IOException {
        // Indices count from 0 again for each object.
        nextIndex = 0;
        startTracking(item, referenceCount);
    }

    @Override
    public final void visitReference(HeapObject item, long address, boolean flag, int index) throws IOException {
        if (address != 0L) {
            // A negative index means the caller gave none; the running count is used instead.
            trackReference(item, address, flag, index >= 0 ? index : nextIndex);
        }
        // Null references advance the count too, so later references keep the index of their own
        // position.
        nextIndex++;
    }

    @Override
    public void visitField(HeapObject item, DumpInput input, FieldDescriptor field, int index) throws IOException {
        super.visitField(item, input, field, index);
        nextIndex++;
    }
}
