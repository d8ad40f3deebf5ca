package com.zendeno.agent.util;

import jdk.internal.perf.Perf;

import java.nio.ByteBuffer;

/**
 * Publishes agent properties as string performance counters of this JVM, where the attach tools
 * read them through jvmstat (for example zendeno.loaded and zendeno.port).
 */
public class PropertyPublisher {

    private PropertyPublisher() {
    }

    /**
     * Publishes a counter whose value cannot change later.
     *
     * @param variability the jvmstat variability (1: constant, 3: variable)
     * @param units the jvmstat units (5: string)
     */
    public static void publish(String name, int variability, int units, String value) {
        // The value is fixed at creation; a value that changes later needs publishBuffer.
        Perf.getPerf().createString(name, variability, units, value);
    }

    /**
     * Publishes a counter of maxLength bytes and returns its buffer, through which the value can be
     * overwritten later (a zero-terminated string).
     */
    public static ByteBuffer publishBuffer(String name, int variability, int units, String value, int maxLength) {
        // Writes to the returned buffer change the value that tools read, up to maxLength bytes.
        return Perf.getPerf().createString(name, variability, units, value, maxLength);
    }
}
