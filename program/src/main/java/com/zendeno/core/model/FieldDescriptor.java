package com.zendeno.core.model;

import com.zendeno.agent.io.ValueReader;
import com.zendeno.core.analysis.input.DumpInput;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A field as a class dump record declares it. A stored analysis keeps it as name and type code.
 */
public class FieldDescriptor extends FieldInfo {
    public FieldDescriptor(ClassDescriptor declaringClass, String name, int typeCode) {
        super(declaringClass, name, typeCode);
    }

    /**
     * Reads what {@link #writeTo} wrote.
     */
    public FieldDescriptor(ClassDescriptor declaringClass, DataInput in) throws IOException {
        // Name first, then the type code as one unsigned byte (0 to 255), the order writeTo uses.
        super(declaringClass, in.readUTF(), in.readUnsignedByte());
    }

    /**
     * The referent of a java.lang.ref.Reference, which holds its object weakly or softly.
     */
    public boolean isReferent() {
        // Only a reference field of that name counts; a primitive field named referent does not.
        return isReference() && "referent".equals(name);
    }

    /**
     * Reads a value of the field's type: an object reference as the analysis id of the object (-1
     * for null), a primitive as its boxed value.
     */
    public Object readFrom(ValueReader reader) throws IOException {
        return reader.readValue(typeCode);
    }

    public Object readValue(DumpInput input) throws IOException {
        return readFrom(input);
    }

    /**
     * Reads the value that a class dump record gives a static field.
     */
    public Object readStaticValue(DumpInput input) throws IOException {
        // A static value is read like an instance value, by the field's type code alone.
        return readFrom(input);
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeUTF(name);
        // writeByte keeps only the low eight bits; the type codes 2 to 11 fit.
        out.writeByte(typeCode);
    }
}
