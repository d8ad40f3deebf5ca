package com.zendeno.session.snapshot.format;

/**
 * How a size is formatted; AUTOMATIC picks the unit from the value.
 */
public enum FormatMode {
    /**
     * The only constant, so every size is formatted in a unit picked from its value.
     */
    AUTOMATIC
}
