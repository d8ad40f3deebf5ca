package com.zendeno.core.connection;

import com.welneria.framework.net.PortFinder;
import com.zendeno.agent.io.AgentInput;
import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.connection.ConnectionFactory;
import com.zendeno.core.comm.params.ConnectionParameters;
import com.zendeno.core.comm.request.BooleanRequest;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.core.session.connection.RemoteConnection;
import com.zendeno.core.snapshot.LoadInfo;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The API's connection to a remote agent, whose place a partner on 127.0.0.1 takes: the session is
 * set up with the agent's own configuration and thread recording is switched off; where nobody
 * listens, the connection fails after its retries.
 */
class RemoteConnectionTest {
    /**
     * Answers the handshake, the load info and the parameters (set up already, licensed).
     */
    private static void setUp(AgentPartner agent, ConnectionParameters parameters) throws IOException {
        // The steps follow the order in which the connection asks: the handshake, the initial load
        // info, then the connection parameters.
        agent.accept();
        agent.answerHandshake(BaseConnection.HANDSHAKE_MAGIC, BaseConnection.PROTOCOL_VERSION,
            JvmtiVersion.JVMTI11.ordinal());
        agent.expectPlain(Command.GET_LOAD_INFO_INITIAL);
        // The answer to the plain load info command has no command id: a time and a 0 come before
        // the load info.
        agent.out.writeLong(System.currentTimeMillis());
        agent.out.writeInt(0);
        new LoadInfo().write(agent.out, BaseConnection.PROTOCOL_VERSION);
        agent.out.flush();
        int request = agent.expect(Command.SET_CONNECTION_PARAMETERS, parameters);
        agent.answer(Command.SET_CONNECTION_PARAMETERS, request);
        agent.out.writeBoolean(true);
        agent.out.writeBoolean(true);
        agent.out.flush();
    }

    @Test
    void remoteSessionKeepsTheAgentsConfiguration() throws Exception {
        try (AgentPartner agent = new AgentPartner(0)) {
            ConnectionParameters parameters = new ConnectionParameters();
            // The partner runs on another thread because createRemoteConnection returns only once
            // the session is set up. The future carries the flag read from SET_RECORD_THREAD.
            CompletableFuture<Boolean> recordThread = CompletableFuture.supplyAsync(() -> {
                try {
                    setUp(agent, parameters);
                    boolean[] enabled = new boolean[1];
                    agent.expect(Command.SET_RECORD_THREAD, new BooleanRequest() {
                        @Override
                        public void read(AgentInput input, int version) throws IOException {
                            enabled[0] = input.readBoolean();
                        }
                    }, Command.GET_VM_STATE, Command.GET_PARAMETER_DATA);
                    return enabled[0];
                } catch (IOException e) {
                    // Wrapped so that the future fails and get rethrows, instead of the test
                    // waiting out its timeout.
                    throw new RuntimeException(e);
                }
            });
            Connection connection = ConnectionFactory.createRemoteConnection("127.0.0.1", agent.getPort(), 3);
            assertInstanceOf(RemoteConnection.class, connection);
            // Thread recording is switched off.
            assertFalse(recordThread.get(10, TimeUnit.SECONDS));
            // No config and no triggers are sent, so the agent keeps its own configuration.
            assertNull(parameters.getConfig());
            assertFalse(parameters.getTriggers());
            ((RemoteConnection) connection).getSession().abort();
        }
    }

    @Test
    void nobodyListeningFailsTheConnection() {
        // A free port has no listener, so the failure has to name TIMED_OUT.
        int port = PortFinder.findFreePort();
        IOException failure = assertThrows(IOException.class,
            () -> ConnectionFactory.createRemoteConnection("127.0.0.1", port, 1));
        assertTrue(failure.getMessage().contains("TIMED_OUT"), failure.getMessage());
    }
}
