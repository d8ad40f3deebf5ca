package com.welneria.compiler.scripts;

import com.welneria.common.code.JavaType;

import java.util.List;

/**
 * Java source snippets for generated scripts.
 */
public class ScriptCode {
    /**
     * The Object variable as a value of the type: cast, and unboxed for a primitive type.
     */
    public static void appendArgument(StringBuilder builder, JavaType type, String variable) {
        Class<?> typeClass = type.getTypeClass();
        if (typeClass != null && typeClass.isPrimitive()) {
            // Only int and char have wrappers whose names are not the capitalised primitive name;
            // double gives Double and boolean gives Boolean.
            String wrapper = typeClass == int.class ? "Integer" : typeClass == char.class ? "Character"
                : Character.toUpperCase(typeClass.getName().charAt(0)) + typeClass.getName().substring(1);
            // For int and variable p this writes ((Integer)p).intValue().
            builder.append("((").append(wrapper).append(')').append(variable).append(").").append(typeClass.getName()).append("Value()");
        } else {
            // For String and variable p this writes (java.lang.String)p.
            builder.append('(').append(type.getTypeName()).append(')').append(variable);
        }
    }

    /**
     * The elements of the parameters array as the given types, separated by commas.
     */
    public static void appendArguments(StringBuilder builder, List<JavaType> types) {
        for (int i = 0; i < types.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // For String and int: (java.lang.String)parameters[0],
            // ((Integer)parameters[1]).intValue()
            appendArgument(builder, types.get(i), "parameters[" + i + "]");
        }
    }
}
