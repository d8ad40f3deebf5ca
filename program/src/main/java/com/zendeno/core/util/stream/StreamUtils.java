package com.zendeno.core.util.stream;

import com.zendeno.agent.io.DataSink;

import java.io.DataInput;
import java.io.IOException;

/**
 * Copying between streams.
 */
public class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Copies count bytes from the input to the sink.
     */
    public static void copy(DataInput in, DataSink sink, long count) throws IOException {
        // The buffer holds at most 8 KiB and no more than count bytes. Count 0 gives an empty
        // buffer and no reads.
        byte[] buffer = new byte[(int) Math.min(count, 8192)];
        while (count > 0) {
            int n = (int) Math.min(count, buffer.length);
            // readFully throws EOFException if the input ends before count bytes are read.
            in.readFully(buffer, 0, n);
            sink.write(buffer, 0, n);
            count -= n;
        }
    }
}
