package com.zendeno.core.model;

import com.zendeno.agent.io.DataSink;
import com.zendeno.agent.io.ValueReader;
import com.zendeno.core.analysis.input.DumpInput;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.IOException;
import java.util.List;

/**
 * An array, with its elements as values. Object arrays hold the ids of their elements; primitive
 * arrays of a dump without array data have no elements.
 */
public abstract class ArrayObject extends HeapObject {
    protected ArrayType arrayType;
    protected int length;
    /**
     * False for primitive arrays of a dump without array data. Such arrays have a length but no
     * elements.
     */
    protected boolean hasData;
    /** the width of the ids in an object array */
    protected int idSize = 4;

    protected ArrayObject(LongMap<ClassDescriptor> classes, ArrayType arrayType) {
        super(classes);
        this.arrayType = arrayType;
    }

    @Override
    public ArrayType getKind() {
        return arrayType;
    }

    /**
     * The kind of the array, for a record that names it by its tag.
     */
    public void setArrayType(ArrayType arrayType) {
        this.arrayType = arrayType;
    }

    @Override
    public void setDumpIndex(DumpInput input) {
        super.setDumpIndex(input);
        // Takes the id width from the dump, so object-array elements are sized correctly. Until
        // this runs, 4 bytes are assumed.
        idSize = input.getIdSize();
    }

    public int getLength() {
        return length;
    }

    /**
     * Here the element count is the same as the length.
     */
    public int getElementCount() {
        return length;
    }

    /**
     * The size of one element in the dump.
     */
    public int getElementSize() {
        // Primitive kinds have fixed widths; every other kind, such as an object array, takes the
        // dump's id width. Example: an int array of length 10 holds 40 bytes of elements. A null
        // arrayType throws NullPointerException.
        switch (arrayType) {
            case BOOLEAN_ARRAY:
            case BYTE_ARRAY:
                return 1;
            case CHAR_ARRAY:
            case SHORT_ARRAY:
                return 2;
            case INT_ARRAY:
            case FLOAT_ARRAY:
                return 4;
            case LONG_ARRAY:
            case DOUBLE_ARRAY:
                return 8;
            default:
                return idSize;
        }
    }

    @Override
    public boolean hasFields() {
        return false;
    }

    /**
     * The elements of a char array from index start, count of them or all to the end for -1.
     */
    public abstract char[] getChars(int start, int count);

    /**
     * The elements of a byte array from index start, count of them or all to the end for -1.
     */
    public abstract byte[] getBytes(int start, int count);

    /**
     * Writes count elements from index start as the dump stores them.
     * @return the number of elements written, or -1 if the dump holds no element data
     */
    public abstract long writeElements(DataSink sink, int start, long count) throws IOException;

    /**
     * Reads up to {@link #VALUE_LIMIT} elements of the type into the list.
     * @return the number of elements read
     */
    protected int readArrayValues(ValueReader reader, List<Object> values, ArrayType type, int length)
        throws IOException {
        // Reads at most VALUE_LIMIT values. The count read is returned so callers can compare it
        // with the length. A negative length reads nothing and returns that negative number.
        int count = Math.min(length, VALUE_LIMIT);
        for (int i = 0; i < count; i++) {
            // The id of the array's type picks how each element value is read.
            values.add(reader.readValue(type.getId()));
        }
        return count;
    }
}
