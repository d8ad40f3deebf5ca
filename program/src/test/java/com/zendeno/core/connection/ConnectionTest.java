package com.zendeno.core.connection;

import com.zendeno.core.comm.ConnectionState;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.core.comm.request.MonitorRequest;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.core.session.VmState;
import org.junit.jupiter.api.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The connection to the agent's offline listener, whose place a partner on 127.0.0.1 takes: the
 * handshake, commands and answers.
 */
class ConnectionTest {
    /**
     * Events come in through the listener. The queue is polled with a timeout, so a missing event
     * fails the test after 10 s.
     */
    private final BlockingQueue<ConnectionEvent> events = new LinkedBlockingQueue<ConnectionEvent>();

    private ConnectionEvent next() throws InterruptedException {
        ConnectionEvent event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event, "no event");
        return event;
    }

    @Test
    void sessionWithTheOfflineListener() throws Exception {
        OfflineConnection connection = new OfflineConnection(events::add);
        // The partner listens on the connection's port before start, so the connection finds it
        // when it connects.
        try (AgentPartner agent = new AgentPartner(connection.getPort())) {
            connection.start();
            agent.accept();
            agent.answerHandshake(BaseConnection.HANDSHAKE_MAGIC, BaseConnection.PROTOCOL_VERSION,
                JvmtiVersion.JVMTI10.ordinal());
            assertEquals(ConnectionEvent.Type.CONNECTION_ESTABLISHED, next().getType());
            assertEquals(ConnectionState.INITIALIZED, connection.getState());
            assertEquals(JvmtiVersion.JVMTI10, connection.getAgentInterface());

            // switching monitor recording with its thresholds sets the session's recording state
            connection.send(Command.SET_RECORD_MONITORS, new MonitorRequest(true, 100, 100000));
            MonitorRequest monitors = new MonitorRequest();
            // The partner reads back what was sent: the waiting threshold arrives as 100000.
            agent.expect(Command.SET_RECORD_MONITORS, monitors);
            assertEquals(100000, monitors.getWaitingThreshold());
            assertTrue(connection.isMonitorRecording());

            // Both commands go out before either is answered. The request ids must come back in
            // the order the commands were sent.
            int first = connection.sendCommand(Command.GET_VM_STATE);
            int second = connection.sendCommand(Command.GET_STATE);
            assertEquals(first, agent.expect(Command.GET_VM_STATE, null));
            assertEquals(second, agent.expect(Command.GET_STATE, null));
            agent.answer(Command.GET_VM_STATE, first);
            // The body of the VM state answer is the state's id.
            agent.out.writeInt(VmState.DEAD.getId());
            // this connection reads no state messages: the answer ends it
            agent.answer(Command.GET_STATE, second);
            agent.out.flush();
            // The lost event names the command whose answer ended the connection.
            ConnectionEvent lost = next();
            assertEquals(ConnectionEvent.Type.CONNECTION_LOST, lost.getType());
            assertTrue(lost.getMessage().contains("GET_STATE"), lost.getMessage());
            assertEquals(VmState.DEAD, connection.getVmState());
            // No other event may follow the lost one.
            assertTrue(events.isEmpty());
        }
    }

    @Test
    void handshakeRefused() throws Exception {
        // A version one above the connection's is refused as wrong. A magic that differs gives
        // INVALID_LIBRARY_VERSION_ANSWER.
        assertEquals(ConnectionEvent.Type.WRONG_LIBRARY_VERSION,
            handshake(BaseConnection.HANDSHAKE_MAGIC, BaseConnection.PROTOCOL_VERSION + 1));
        // "HTTP", as another program on the port might answer
        assertEquals(ConnectionEvent.Type.INVALID_LIBRARY_VERSION_ANSWER, handshake(0x48545450, 1));
    }

    /**
     * Each call uses a fresh connection, which stays UNINITIALIZED after a refused handshake.
     */
    private ConnectionEvent.Type handshake(int magic, int version) throws Exception {
        OfflineConnection connection = new OfflineConnection(events::add);
        try (AgentPartner agent = new AgentPartner(connection.getPort())) {
            connection.start();
            agent.accept();
            agent.answerHandshake(magic, version, JvmtiVersion.JVMTI11.ordinal());
            ConnectionEvent.Type type = next().getType();
            assertEquals(ConnectionState.UNINITIALIZED, connection.getState());
            return type;
        }
    }
}
