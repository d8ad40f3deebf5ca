package com.zendeno.api.platform.parameters;

/**
 *
 * Array type constants.
 *
 */
public enum ArrayType {
    /**
     * Object array.
     */
    OBJECT_ARRAY(com.zendeno.core.model.ArrayType.OBJECT_ARRAY),
    /**
     * Boolean array.
     */
    BOOLEAN_ARRAY(com.zendeno.core.model.ArrayType.BOOLEAN_ARRAY),
    /**
     * Byte array.
     */
    BYTE_ARRAY(com.zendeno.core.model.ArrayType.BYTE_ARRAY),
    /**
     * Character array.
     */
    CHAR_ARRAY(com.zendeno.core.model.ArrayType.CHAR_ARRAY),
    /**
     * Short types array.
     */
    SHORT_ARRAY(com.zendeno.core.model.ArrayType.SHORT_ARRAY),
    /**
     * Integer types array.
     */
    INT_ARRAY(com.zendeno.core.model.ArrayType.INT_ARRAY),
    /**
     * Long array.
     */
    LONG_ARRAY(com.zendeno.core.model.ArrayType.LONG_ARRAY),
    /**
     * Float array.
     */
    FLOAT_ARRAY(com.zendeno.core.model.ArrayType.FLOAT_ARRAY),
    /**
     * Double array.
     */
    DOUBLE_ARRAY(com.zendeno.core.model.ArrayType.DOUBLE_ARRAY);

    /**
     * Internal representation.
     */
    private com.zendeno.core.model.ArrayType coreArrayType;

    /**
     * Returns the value with the given id.
     *
     * @throws AssertionError in case no such value exists
     */
    public static ArrayType getById(int id) {
        // Linear scan over all constants; ids come from the core array type. If two constants
        // shared an id, the first declared would win.
        for (ArrayType arrayType : ArrayType.values()) {
            if (arrayType.getId() == id) {
                return arrayType;
            }
        }
        // An unknown id is treated as a programming error and throws rather than returning null.
        throw new AssertionError("no array type with id " + id + " found");
    }
    
    /**
     * Constructor.
     */
    private ArrayType(com.zendeno.core.model.ArrayType coreArrayType) {
        this.coreArrayType = coreArrayType;
    }

    /**
     * Returns the unique id of this value.
     */
    public int getId() {
        // Delegates to the core type, so ids match those used by the core model.
        return coreArrayType.getId();
    }
}
