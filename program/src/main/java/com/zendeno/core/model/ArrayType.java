package com.zendeno.core.model;

/**
 * Kind of a heap object: a class object, an instance of a class, or an array by element type.
 * Array ids are the heap dump's basic type codes (2 for objects, 4 to 11 for primitives), the
 * same codes that {@link PrimitiveType#getTypeCode()} holds.
 */
public enum ArrayType {
    /**
     * Ids 0 and 1 are not dump codes, and 3 is not used. isLeaf relies on every primitive array id
     * being above OBJECT_ARRAY's 2.
     */
    CONCRETE_CLASS(0, "java.lang.Class"),
    INSTANCE_OF_CLASS(1, "instance"),
    OBJECT_ARRAY(2, "java.lang.Object[]"),
    BOOLEAN_ARRAY(4, "boolean[]"),
    CHAR_ARRAY(5, "char[]"),
    FLOAT_ARRAY(6, "float[]"),
    DOUBLE_ARRAY(7, "double[]"),
    BYTE_ARRAY(8, "byte[]"),
    SHORT_ARRAY(9, "short[]"),
    INT_ARRAY(10, "int[]"),
    LONG_ARRAY(11, "long[]");

    private final int id;
    private final String name;

    ArrayType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Whether objects of this kind reference no other objects: the primitive arrays.
     */
    public boolean isLeaf() {
        // A new kind with an id above 2 would count as a leaf and lose expansion, so an id for a
        // kind that holds references must stay at 2 or below.
        return id > OBJECT_ARRAY.id;
    }

    /**
     * Whether objects of this kind hold references that a reference view can expand: all but the
     * primitive arrays.
     */
    public boolean isExpandable() {
        return !isLeaf();
    }

    /**
     * Whether objects of this kind are plain values shown without sizes: the primitive arrays.
     */
    public boolean isSimple() {
        return isLeaf();
    }

    /**
     * Whether objects of this kind have a class whose source and bytecode can be shown: class
     * objects and instances.
     */
    public boolean isNavigable() {
        return this == CONCRETE_CLASS || this == INSTANCE_OF_CLASS;
    }
}
