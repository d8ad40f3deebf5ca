package com.zendeno.core.obfuscation;

/**
 * The mapper for a program that is not obfuscated: every name stays as it is.
 */
public class IdentityNameMapper implements NameMapper {
    @Override
    public String mapClassName(String className) {
        return className;
    }

    /**
     * Ignores the class and the static flag; the field name comes back unchanged.
     */
    @Override
    public String mapFieldName(String className, boolean staticField, String fieldName) {
        return fieldName;
    }
}
