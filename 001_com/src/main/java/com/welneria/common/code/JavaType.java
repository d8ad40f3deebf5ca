package com.welneria.common.code;

/**
 * A Java type in generated script code, such as the return type of a script method.
 */
public class JavaType {
    /**
     * Scripts that hand back any object, such as the value an entry script passes on.
     */
    public static final JavaType DEFAULT = new JavaType(Object.class);
    public static final JavaType STRING = new JavaType(String.class);
    /**
     * Scripts that evaluate a condition.
     */
    public static final JavaType EXPRESSION = new JavaType(boolean.class);

    private final Class<?> typeClass;

    public JavaType(Class<?> typeClass) {
        this.typeClass = typeClass;
    }

    public Class<?> getTypeClass() {
        return typeClass;
    }
}
