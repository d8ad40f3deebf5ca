package com.zendeno.core.util.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class StreamUtil {
    private StreamUtil() {
    }

    /**
     * Skips exactly count bytes.
     * @throws EOFException if the stream ends first
     */
    public static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            // skip may return 0 before the end, so one read tells the end of the stream from a
            // stream that skips nothing.
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException(count + " bytes left to skip");
                }
                // The byte just read counts as one byte skipped.
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
