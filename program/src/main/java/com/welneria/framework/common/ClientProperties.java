package com.welneria.framework.common;

/**
 * Keys of Swing client properties that the framework's components read.
 */
public class ClientProperties {
    /**
     * Boolean.TRUE marks a component that is drawn as a decoration of its parent.
     */
    public static final String DECORATION = "welneria.decoration";
}
