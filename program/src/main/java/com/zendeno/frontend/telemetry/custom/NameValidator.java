package com.zendeno.frontend.telemetry.custom;

/**
 * Tells whether a telemetry or line name clashes with the names already taken, and makes a name
 * unique against them.
 */
public interface NameValidator {

    /**
     * True where the name is already taken; makeUnique gives one that is not.
     */
    boolean isDuplicate(String name);

    /**
     * A name that is not taken, made from the given one.
     */
    String makeUnique(String name);
}
