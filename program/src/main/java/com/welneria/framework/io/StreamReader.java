package com.welneria.framework.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A thread that reads a stream to its end, such as the output of a child process, into a buffer; with echo the
 * text is printed to System.out as well.
 */
public class StreamReader extends Thread {
    private final InputStream in;
    /**
     * A StringBuffer is synchronized, so another thread may read it while it fills.
     */
    private final StringBuffer buffer;
    private final boolean echo;

    public StreamReader(InputStream in, StringBuffer buffer, boolean echo) {
        super("stream reader");
        // As a daemon, this thread does not keep the JVM running when the stream never ends.
        setDaemon(true);
        this.in = in;
        this.buffer = buffer;
        this.echo = echo;
    }

    @Override
    public void run() {
        char[] chars = new char[4096];
        // The platform charset decodes the bytes, and closing the reader closes the stream as
        // well.
        try (Reader reader = new InputStreamReader(in)) {
            // read returns -1 at the end of the stream, which ends the loop.
            for (int read; (read = reader.read(chars)) > 0; ) {
                buffer.append(chars, 0, read);
                if (echo) {
                    System.out.print(new String(chars, 0, read));
                }
            }
        } catch (IOException e) {
            // the stream was closed
        }
    }
}
