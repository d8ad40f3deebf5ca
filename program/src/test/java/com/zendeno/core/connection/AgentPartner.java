package com.zendeno.core.connection;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.io.Transferable;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.session.Command;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The agent's side of a connection, on 127.0.0.1: reads the commands that a connection sends and
 * writes the answers, through the agent's protocol streams.
 */
class AgentPartner implements Closeable {
    private final ServerSocket server;
    private Socket socket;
    private AgentInputStream in;
    ProtocolOutputStream out;

    AgentPartner(int port) throws IOException {
        // Bound to the loopback address with a backlog of one, as each test has a single
        // connection. Port 0 takes a free port, which getPort then reports.
        server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
    }

    int getPort() {
        return server.getLocalPort();
    }

    void accept() throws IOException {
        // The accept and every later read give up after 10 s, so a connection that never comes or
        // never sends fails the test instead of hanging it.
        server.setSoTimeout(10000);
        socket = server.accept();
        socket.setSoTimeout(10000);
        in = new AgentInputStream(socket.getInputStream(), 8);
        // Output is buffered: nothing reaches the connection until flush, so every answer has to
        // end with out.flush().
        out = new ProtocolOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /**
     * Reads a command that carries nothing, as the handshake sends it.
     */
    void expectPlain(Command command) throws IOException {
        // A command without arguments is its id followed by a payload length of 0. If the id
        // differs, the length is not read.
        if (in.readInt() != command.getId() || in.readInt() != 0) {
            throw new IOException("expected " + command);
        }
    }

    /**
     * Answers the handshake.
     */
    void answerHandshake(int magic, int version, int jvmtiLevel) throws IOException {
        expectPlain(Command.GET_LIBRARY_VERSION);
        // The fields go in the order the connection reads them. The flush sends them at once,
        // since the connection waits for this answer.
        out.writeInt(magic);
        out.writeInt(version);
        out.writeInt(8);
        out.writeInt(jvmtiLevel);
        out.flush();
    }

    /**
     * Reads the next command of the session, skipping the given ones.
     * @param arguments read from the command's arguments, or null
     * @return the request id
     */
    int expect(Command command, Transferable arguments, Command... skipped) throws IOException {
        // Each frame is an id, a payload length and the payload, which starts with the request id.
        // Skipped commands are read whole, so the stream stays aligned; any other command throws.
        while (true) {
            int id = in.readInt();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            AgentInputStream input = new AgentInputStream(new ByteArrayInputStream(payload), 8);
            int requestId = input.readInt();
            if (id == command.getId()) {
                if (arguments != null) {
                    // The arguments are read from the payload, after the request id.
                    arguments.read(input, BaseConnection.PROTOCOL_VERSION);
                }
                return requestId;
            }
            boolean skip = false;
            for (Command s : skipped) {
                skip |= s.getId() == id;
            }
            if (!skip) {
                throw new IOException("expected " + command + ", got " + Command.fromId(id));
            }
        }
    }

    /**
     * Begins the answer to a command: its id and the response header.
     */
    void answer(Command command, int requestId) throws IOException {
        // The command's own fields follow this header; the caller writes and flushes them.
        out.writeInt(command.getId());
        out.writeLong(System.currentTimeMillis());
        out.writeInt(requestId);
    }

    @Override
    public void close() throws IOException {
        // The socket is still null if accept never ran.
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
