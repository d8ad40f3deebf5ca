package com.zendeno.core.model;

import com.zendeno.core.util.collections.maps.LongMap2;

/**
 * An array, with its elements as values. Object arrays hold the ids of their elements; primitive
 * arrays of a dump without array data have no elements.
 */
public abstract class ArrayObject extends HeapObject {
    protected ArrayType arrayType;
    protected int length;
    protected boolean hasData;
    /** the width of the ids in an object array */
    protected int idSize = 4;

    protected ArrayObject(LongMap2<ClassDescriptor> classes, ArrayType arrayType) {
        super(classes);
        this.arrayType = arrayType;
    }

    @Override
    public ArrayType getKind() {
        return arrayType;
    }

    public int getLength() {
        return length;
    }

    public int getElementCount() {
        return length;
    }

    /**
     * The size of one element in the dump.
     */
    public int getElementSize() {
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
}
