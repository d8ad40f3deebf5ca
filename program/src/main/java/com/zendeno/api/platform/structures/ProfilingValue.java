package com.zendeno.api.platform.structures;

import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.descriptors.Descriptor;

/**
 * A measured value of a profiled location: the total, the number of calls, and the location,
 * which the connection describes. Values compare largest first.
 */
public interface ProfilingValue extends Comparable<Object> {
    /**
     * The connection is needed to turn the location into a description.
     */
    Descriptor getDescriptor(Connection connection);

    short getLineNumber();

    long getValue();

    int getCount();
}
