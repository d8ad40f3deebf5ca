package com.zendeno.classdesc;

import com.welneria.common.code.JavaType;
import com.zendeno.api.agent.ScriptContext;
import com.zendeno.api.agent.probe.InterceptorContext;

/**
 * A parameter of a script: its name in the script, its type, and whether it may be null. The
 * constants are the values that the agent hands to its scripts.
 */
public class MethodDescription {
    public static final MethodDescription CONTEXT = new MethodDescription("scriptContext", ScriptContext.class, false);
    /**
     * The same instance as CONTEXT, so comparing by identity works for both names.
     */
    public static final MethodDescription SCRIPT_CONTEXT = CONTEXT;
    /**
     * The context of the probe whose script runs.
     */
    public static final MethodDescription PROBE_ID = new MethodDescription("context", InterceptorContext.class, false);
    /**
     * The object whose method is entered; null for a static method, see toArgument.
     */
    public static final MethodDescription ENTRY_VALUE = new MethodDescription("object", Object.class, false);
    /**
     * Never nullable, unlike the return value.
     */
    public static final MethodDescription EXCEPTION_VALUE = new MethodDescription("exception", Throwable.class, false);
    public static final MethodDescription CLASS_PARAMETER = new MethodDescription("clazz", Class.class, false);
    /**
     * Shares the name "object" with ENTRY_VALUE but is nullable, so the two are not equal.
     */
    public static final MethodDescription OBJECT_PARAMETER = new MethodDescription("object", Object.class, true);
    /**
     * A value whose type is not known more closely.
     */
    public static final MethodDescription OBJECT = OBJECT_PARAMETER;
    public static final MethodDescription CLASS = CLASS_PARAMETER;
    /**
     * A class loader, null for the bootstrap loader.
     */
    public static final MethodDescription CLASS_LOADER = new MethodDescription("classLoader", ClassLoader.class, true);

    private final String name;
    private final JavaType type;
    private final boolean nullable;

    public MethodDescription(String name, JavaType type, boolean nullable) {
        this.name = name;
        this.type = type;
        this.nullable = nullable;
    }

    private MethodDescription(String name, Class<?> type, boolean nullable) {
        this(name, new JavaType(type), nullable);
    }

    /**
     * The value a method returned, which is null for a method that returns nothing.
     */
    public MethodDescription(JavaType returnType) {
        // Always nullable, whatever the return type.
        this("returnValue", returnType, true);
    }

    public String getName() {
        return name;
    }

    public JavaType getType() {
        return type;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * What the editor says of the value: its type, and that it may be null.
     */
    public String getDescription() {
        return type.getTypeName() + (nullable ? " (may be null)" : "");
    }

    /**
     * Each value the editor lists stands on a line of its own.
     */
    public boolean hasLineBreak() {
        return true;
    }

    public MethodDescription copy() {
        return new MethodDescription(name, type, nullable);
    }

    /**
     * The value as an argument of a call, which may be null.
     */
    public MethodDescription toArgument() {
        // Keeps the name and type and only makes the value nullable.
        return new MethodDescription(name, type, true);
    }

    /**
     * The same value under another name.
     */
    public MethodDescription rename(String newName) {
        return new MethodDescription(newName, type, nullable);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MethodDescription)) return false;
        MethodDescription other = (MethodDescription) o;
        // Types compare by type name, so two JavaType objects for the same name match.
        return name.equals(other.name) && type.getTypeName().equals(other.type.getTypeName()) && nullable == other.nullable;
    }

    @Override
    public int hashCode() {
        // Hashes by name only. Equal descriptions share a name, so they share a hash; descriptions
        // that differ only in type or nullability collide.
        return name.hashCode();
    }
}
