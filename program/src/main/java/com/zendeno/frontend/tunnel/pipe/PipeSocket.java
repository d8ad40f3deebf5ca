/*
 * Socket on a PipeSocketImpl: the no-argument form connects later by pipe number, while the
 * PipePair form is the accepted server side.
 */
package com.zendeno.frontend.tunnel.pipe;

import java.net.Socket;
import java.net.SocketException;

public class PipeSocket extends Socket {

    public PipeSocket() throws SocketException {
        super(new PipeSocketImpl());
    }

    public PipeSocket(PipePair pp) throws SocketException {
        super(new PipeSocketImpl(pp));
    }
}
