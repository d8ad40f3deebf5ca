package com.welneria.common.code;

/**
 * A Java type in generated script code, such as the return type of a script method.
 */
public class JavaType {
    /**
     * Scripts that hand back any object, such as the value an entry script passes on.
     */
    public static final JavaType DEFAULT = new JavaType(Object.class);
    /**
     * Scripts that hand back text.
     */
    public static final JavaType STRING = new JavaType(String.class);
    /**
     * Scripts that evaluate a condition.
     */
    public static final JavaType EXPRESSION = new JavaType(boolean.class);

    private final Class<?> typeClass;

    /**
     * A null class stands for a type known only by name; getTypeName then needs an override, as
     * TypeDescriptor gives.
     */
    public JavaType(Class<?> typeClass) {
        this.typeClass = typeClass;
    }

    /**
     * Null for a type that is known by name only.
     */
    public Class<?> getTypeClass() {
        return typeClass;
    }

    /**
     * The type as generated code names it, such as {@code java.util.Map.Entry} or {@code int[]}.
     */
    public String getTypeName() {
        // Canonical names use dots for nested classes, such as java.util.Map.Entry; local and
        // anonymous classes have none (null).
        return typeClass.getCanonicalName();
    }
}
