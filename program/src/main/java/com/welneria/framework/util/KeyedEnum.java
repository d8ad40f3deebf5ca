package com.welneria.framework.util;

/**
 * An enum constant that is persisted by its key rather than by its name; the key is matched
 * against the keys of all values when it is read back.
 */
public interface KeyedEnum {
    /**
     * Must differ among the values of getEnumValues, because the stored key is matched against
     * them.
     */
    String getKey();

    Enum[] getEnumValues();
}
