package com.zendeno.agent.util;

/**
 * An enum whose constants carry a fixed numeric code, the form in which they go over the wire.
 */
public interface CodedEnum {
    /**
     * Codes must be non-negative, because EnumUtil uses them as array indexes.
     */
    int getCode();
}
