package com.welneria.compiler.scripts;

/**
 * Generated script code could not be compiled.
 */
public class CompileException extends Exception {
    public CompileException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, such as the exception the compilation threw.
     */
    public CompileException(String message, Throwable cause) {
        super(message, cause);
    }
}
