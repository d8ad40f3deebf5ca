package com.zendeno.core.obfuscation;

/**
 * Maps the names of an obfuscated program back to the names of its sources.
 */
public interface NameMapper {
    /**
     * The shown implementations return a name with no mapping unchanged.
     */
    String mapClassName(String className);

    /**
     * @param staticField whether the field is a static field
     */
    String mapFieldName(String className, boolean staticField, String fieldName);
}
