package com.zendeno.mbean;

import javax.management.Descriptor;
import javax.management.MBeanOperationInfo;
import javax.management.openmbean.OpenMBeanOperationInfo;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open types of MBean operations, for showing their results.
 */
public class OpenTypes {
    /**
     * The class names of these types are wrapper names, so primitives are mapped to their wrappers
     * before matching.
     */
    private static final SimpleType<?>[] SIMPLE_TYPES = {
        SimpleType.VOID, SimpleType.BOOLEAN, SimpleType.CHARACTER, SimpleType.BYTE, SimpleType.SHORT,
        SimpleType.INTEGER, SimpleType.LONG, SimpleType.FLOAT, SimpleType.DOUBLE, SimpleType.STRING,
        SimpleType.BIGDECIMAL, SimpleType.BIGINTEGER, SimpleType.DATE, SimpleType.OBJECTNAME
    };

    /**
     * The open type an operation returns: declared by an open MBean or an MXBean (descriptor field
     * "openType"), else the simple type of the declared return class, primitives and "void"
     * included. Null when the operation is null or its return type is no simple type.
     */
    public static OpenType<?> getReturnType(MBeanOperationInfo operation) {
        // The order matters: an open MBean's own type wins, then an MXBean's descriptor field, and
        // the declared class is only the last resort.
        if (operation == null) {
            return null;
        }
        if (operation instanceof OpenMBeanOperationInfo) {
            return ((OpenMBeanOperationInfo) operation).getReturnOpenType();
        }
        Descriptor descriptor = operation.getDescriptor();
        if (descriptor != null) {
            // Any other value under "openType" is ignored and the declared class is used.
            Object openType = descriptor.getFieldValue("openType");
            if (openType instanceof OpenType) {
                return (OpenType<?>) openType;
            }
        }
        // For example "int" becomes "java.lang.Integer" and matches SimpleType.INTEGER; arrays and
        // other classes match nothing and give null.
        String returnType = toWrapperName(operation.getReturnType());
        for (SimpleType<?> simpleType : SIMPLE_TYPES) {
            if (simpleType.getClassName().equals(returnType)) {
                return simpleType;
            }
        }
        return null;
    }

    private static String toWrapperName(String type) {
        if (type == null) {
            // "" matches no simple type, so a null return type yields null.
            return "";
        }
        switch (type) {
            case "void": return Void.class.getName();
            case "boolean": return Boolean.class.getName();
            case "char": return Character.class.getName();
            case "byte": return Byte.class.getName();
            case "short": return Short.class.getName();
            case "int": return Integer.class.getName();
            case "long": return Long.class.getName();
            case "float": return Float.class.getName();
            case "double": return Double.class.getName();
            default: return type;
        }
    }
}
