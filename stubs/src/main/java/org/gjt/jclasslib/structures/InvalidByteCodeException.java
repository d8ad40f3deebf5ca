package org.gjt.jclasslib.structures;

/**
 * Stand-in for jclasslib's invalid byte code exception (see README, "Stand-ins"): a class file or
 * one of its entries cannot be read.
 */
public class InvalidByteCodeException extends Exception {
    public InvalidByteCodeException(String message) {
        super(message);
    }
}
