package com.zendeno.classdesc;

/**
 * A descriptor that {@link ClassDescriber} cannot read.
 */
public class DescriptionException extends Exception {
    /**
     * Every instance has the same message; the descriptor is not kept.
     */
    public DescriptionException() {
        super("invalid descriptor");
    }
}
