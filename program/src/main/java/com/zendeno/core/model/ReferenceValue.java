package com.zendeno.core.model;

/**
 * The value of a row of a reference view: a reference, shown under its text, and equivalent to
 * another when both stand for the same link of a reference chain.
 */
public interface ReferenceValue {

    /**
     * Whether the other value is the same link of a chain (same kind, class and index), whatever
     * object holds it.
     */
    boolean isEquivalent(ReferenceValue other);

    /**
     * The text and description the reference is shown under. The main panel's name format,
     * display options and heap settings are handed on as the view has them; the text is the
     * reference's own.
     */
    DisplayInfo describe(Object nameFormat, Object displayOptions, Object heapSettings);
}
