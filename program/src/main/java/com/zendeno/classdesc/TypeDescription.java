package com.zendeno.classdesc;

import com.welneria.core.util.TypeDescriptor;
import com.zendeno.api.platform.util.SignatureParser;

import java.util.Objects;

/**
 * A value of a type that a script gets or returns, under a name.
 */
public class TypeDescription {
    private final TypeDescriptor descriptor;
    private String name;
    /**
     * False until setNullable is called.
     */
    private boolean nullable;

    public TypeDescription(TypeDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public TypeDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    /**
     * The value as a parameter of a script, named as resolve names it when no name is set.
     */
    public MethodDescription toDescription() {
        // resolve stores the name it derives, so equals compares that name from then on.
        resolve();
        return new MethodDescription(name, descriptor, nullable);
    }

    /**
     * Gives the value a name when none is set: the simple name of its type with a lower-case first
     * letter, with "Value" after a primitive type and "Array" after an array, as in
     * {@code string}, {@code intValue}, {@code stringArray}.
     */
    public void resolve() {
        if (name != null) {
            return;
        }
        String typeName = descriptor.getName();
        // An array name in JVM form, starting with "[", is turned into its verbose form before the
        // "[]" check.
        if (typeName.startsWith("[")) {
            typeName = SignatureParser.getVerbose(typeName, false);
        }
        boolean array = typeName.endsWith("[]");
        String simpleName = typeName.substring(typeName.lastIndexOf('.') + 1).replace("[]", "");
        // A nested class keeps only its innermost name: "Outer$Inner" becomes "Inner".
        simpleName = simpleName.substring(simpleName.lastIndexOf('$') + 1);
        // "int" gives "intValue", "int[]" gives "intArray", "java.lang.String" gives "string". An
        // empty simple name would fail at charAt(0).
        name = Character.toLowerCase(simpleName.charAt(0)) + simpleName.substring(1)
            + (array ? "Array" : Character.isLowerCase(simpleName.charAt(0)) ? "Value" : "");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TypeDescription)) {
            return false;
        }
        TypeDescription other = (TypeDescription) o;
        return descriptor.getName().equals(other.descriptor.getName()) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Hashes by descriptor name only, which equal descriptions share.
        return descriptor.getName().hashCode();
    }
}
