package com.welneria.editor.code.sources;

/** Which Java runtime the editors take the JDK classes from: the one that runs the program, or a configured JDK. */
public enum JdkSource {
    /**
     * RUNTIME is the Java running the program; JDK is a configured installation.
     */
    RUNTIME, JDK
}
