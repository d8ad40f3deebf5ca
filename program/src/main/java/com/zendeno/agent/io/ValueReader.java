package com.zendeno.agent.io;

import java.io.IOException;

/**
 * Reads values by the basic type codes of a heap dump: 2 for an object reference, 4 to 11 for
 * boolean, char, float, double, byte, short, int and long.
 */
public interface ValueReader {
    /**
     * @return the value boxed; an object reference as a Long id
     */
    Object readValue(int typeCode) throws IOException;
}
