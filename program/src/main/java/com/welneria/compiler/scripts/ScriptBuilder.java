package com.welneria.compiler.scripts;

import com.welneria.common.code.JavaType;

import java.util.List;

/**
 * Writes the methods of a generated script class that the given script interfaces declare.
 */
public interface ScriptBuilder {
    boolean isEnabled();

    Class[] getScriptClasses();

    /**
     * Appends the method source to builder, with the arguments typed by argumentTypes, in order.
     */
    void appendEnterMethods(StringBuilder builder, String targetPackage, JavaType returnType, List<JavaType> argumentTypes);
}
