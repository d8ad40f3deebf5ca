/*
 * In-memory duplex link made of two piped stream pairs, one per direction. The side flag picks the
 * streams: the server side reads serverIn and writes clientOut, while the connecting side reads
 * clientIn and writes serverOut.
 */
package com.zendeno.frontend.tunnel.pipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class PipePair {

    private final PipedInputStream serverIn;
    private final PipedOutputStream clientOut = new PipedOutputStream();
    private final PipedInputStream clientIn;
    private final PipedOutputStream serverOut = new PipedOutputStream();

    public PipePair() throws IOException {
        // this can't be in the declaration above, because we need to create the other streams before
        serverIn = new PipedInputStream(serverOut);
        // The connecting side's inbound pipe buffers 128 KiB; the other direction keeps the
        // PipedInputStream default.
        clientIn = new PipedInputStream(clientOut, 128 * 1024);
    }

    public InputStream getInputStream(boolean server) {
        return server ? serverIn : clientIn;
    }

    public OutputStream getOutputStream(boolean server) {
        return server ? clientOut : serverOut;
    }

    public void close() throws IOException {
        serverIn.close();
        clientOut.close();
        clientIn.close();
        serverOut.close();
    }
}
