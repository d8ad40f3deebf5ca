package com.zendeno.agent.io;

import java.io.IOException;

/**
 * Receives raw bytes, such as the elements of an array copied out of a heap dump.
 */
public interface DataSink {
    /**
     * Only the length bytes from offset on are taken; the rest of the array may hold other data.
     */
    void write(byte[] data, int offset, int length) throws IOException;
}
