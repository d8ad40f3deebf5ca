package com.welneria.common.code;

/**
 * Code for a script could not be generated.
 */
public class CodeException extends Exception {
    /**
     * Only a message is kept; there is no cause.
     */
    public CodeException(String message) {
        super(message);
    }
}
