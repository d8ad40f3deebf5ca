package com.zendeno.core.connection;

import com.welneria.framework.net.PortFinder;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.agent.io.Transferable;
import com.zendeno.core.callgraph.EdgeData;
import com.zendeno.core.callgraph.NodeData;
import com.zendeno.agent.util.data.series.ValueSeries;
import com.zendeno.core.comm.data.DataUpdate;
import com.zendeno.core.comm.message.ExpandResponse;
import com.zendeno.core.comm.params.ConnectionParameters;
import com.zendeno.core.comm.request.ExpandNodeRequest;
import com.zendeno.core.comm.request.heap.HeapDumpRequest;
import com.zendeno.attach.TargetJvm;
import com.zendeno.core.session.ProfilerSession;
import com.zendeno.core.session.SessionFactory;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.core.session.VmState;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.core.model.CallTrace;
import com.zendeno.core.snapshot.CallTraceMessage;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The connection to a profiled JVM's agent: the agent's stand-in in a JVM of its own, or where an
 * answer that it never gives is needed (a licensed agent, recorded data), a partner on 127.0.0.1 in
 * its place. The session is set up as the agent answers, the VM state is polled, and a port where
 * nobody listens is given up after the retries.
 */
class SshConnectionTest {
    /**
     * Polled with a timeout, so a missing event fails the test after 10 s.
     */
    private final BlockingQueue<ConnectionEvent> events = new LinkedBlockingQueue<ConnectionEvent>();
    /**
     * Every load info the callback is given. A single connection should give exactly one.
     */
    private final List<LoadInfo> loadInfos = new ArrayList<LoadInfo>();

    private SshConnection connect(int port, int maxAttempts) {
        // Every load info is answered with the same config.
        SshConnection connection = new SshConnection("127.0.0.1", port, maxAttempts, loadInfo -> {
            loadInfos.add(loadInfo);
            return new ConnectionParameters("<config/>", true);
        }, events::add, false, SocketFactory.getDefault(), null);
        connection.start();
        return connection;
    }

    /**
     * Takes exactly count events, in arrival order. The failure message lists the events already
     * seen.
     */
    private List<ConnectionEvent.Type> nextTypes(int count) throws InterruptedException {
        List<ConnectionEvent.Type> types = new ArrayList<ConnectionEvent.Type>();
        while (types.size() < count) {
            ConnectionEvent event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event, "no event after " + types);
            types.add(event.getType());
        }
        return types;
    }

    /**
     * The handshake up to the agent's answer to the connection parameters.
     * @return the request id of the parameters
     */
    private int setUp(AgentPartner agent) throws Exception {
        ConnectionParameters parameters = new ConnectionParameters();
        // The config has to reach the agent unchanged.
        int request = expectParameters(agent, parameters);
        assertEquals("<config/>", parameters.getConfig());
        return request;
    }

    /**
     * Returns without answering, so each test writes its own answer to the parameters.
     */
    private int expectParameters(AgentPartner agent, ConnectionParameters parameters) throws Exception {
        agent.accept();
        agent.answerHandshake(BaseConnection.HANDSHAKE_MAGIC, BaseConnection.PROTOCOL_VERSION,
            JvmtiVersion.JVMTI11.ordinal());
        agent.expectPlain(Command.GET_LOAD_INFO_INITIAL);
        agent.out.writeLong(System.currentTimeMillis());
        agent.out.writeInt(0);
        new LoadInfo().write(agent.out, BaseConnection.PROTOCOL_VERSION);
        agent.out.flush();
        return agent.expect(Command.SET_CONNECTION_PARAMETERS, parameters);
    }

    /**
     * A session of the GUI answers the agent's load info with its run config: the agent gets the
     * session's configuration, its triggers off.
     */
    @Test
    void sessionAnswersLoadInfoWithItsConfiguration(@TempDir File dir) throws Exception {
        // The application context is global. It is reset in finally so that later tests do not see
        // this one.
        AppContext.setInstance(AppContext.load(new File(dir, "config.xml")));
        SessionConfig session = new SessionConfig();
        session.setName("shop");
        try (AgentPartner agent = new AgentPartner(0)) {
            SshConnection connection = new SshConnection("127.0.0.1", agent.getPort(), 3,
                loadInfo -> session.createRunConfig(), events::add, false, SocketFactory.getDefault(), null);
            connection.start();
            ConnectionParameters parameters = new ConnectionParameters();
            expectParameters(agent, parameters);
            // The config is XML, and the session's name sits on sessions/session.
            Element sent = new SAXBuilder().build(new StringReader(parameters.getConfig())).getRootElement();
            assertEquals("shop", sent.getChild("sessions").getChild("session").getAttributeValue("name"));
            // A run config of the GUI is sent with the triggers off.
            assertFalse(parameters.getTriggers());
            connection.abort();
        } finally {
            AppContext.setInstance(null);
        }
    }

    @Test
    void licensedAgentRetransformsAndIsPolled() throws Exception {
        try (AgentPartner agent = new AgentPartner(0)) {
            SshConnection connection = connect(agent.getPort(), 3);
            int request = setUp(agent);
            assertEquals(1, loadInfos.size());
            agent.answer(Command.SET_CONNECTION_PARAMETERS, request);
            // The answer is false, then a class count of 200, then two progress entries each led
            // by true (done 100, then 200). A false ends the list, and two trues follow. Each
            // entry gives a PROGRESS_INFO before the connection is established.
            agent.out.writeBoolean(false);
            agent.out.writeInt(200);
            for (int done : new int[] {100, 200}) {
                agent.out.writeBoolean(true);
                agent.out.writeInt(done);
            }
            agent.out.writeBoolean(false);
            agent.out.writeBoolean(true);
            agent.out.writeBoolean(true);
            agent.out.flush();
            assertEquals(List.of(ConnectionEvent.Type.PROGRESS_INFO, ConnectionEvent.Type.PROGRESS_INFO,
                ConnectionEvent.Type.CONNECTION_ESTABLISHED, ConnectionEvent.Type.PARAMETERS_SET), nextTypes(4));
            // The class count is the 200 from the answer.
            assertEquals(200, connection.getClassCount());

            // the VM state is asked for again and again; the answers are taken in
            for (VmState state : new VmState[] {VmState.LIVE, VmState.DEAD}) {
                // Parameter data polls may come between the VM state polls.
                int poll = agent.expect(Command.GET_VM_STATE, null, Command.GET_PARAMETER_DATA);
                agent.answer(Command.GET_VM_STATE, poll);
                agent.out.writeInt(state.getId());
                agent.out.flush();
            }
            // Waiting for the next poll makes sure the DEAD answer was read before the state is
            // checked.
            agent.expect(Command.GET_VM_STATE, null);
            assertEquals(VmState.DEAD, connection.getVmState());
            connection.abort();
            // Abort reports no lost connection: no event comes within 200 ms.
            assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * The session with a profiled JVM, whose agent (the native library's stand-in) is not licensed:
     * the JVM's load info, its state polled, a heap dump of it analyzed, its end seen.
     */
    @Test
    void profiledJvmSession(@TempDir File dir) throws Exception {
        int port = PortFinder.findFreePort();
        // The agent in the started JVM listens on a port found free beforehand. The 20 attempts
        // give the JVM time to start.
        Process jvm = TargetJvm.begin(List.of("-Djava.io.tmpdir=" + dir, TargetJvm.agentPath("port=" + port)),
            TargetJvm.class);
        try {
            ProfilerSession session = SessionFactory.connect("127.0.0.1", port, 20, loadInfo -> {
                loadInfos.add(loadInfo);
                return new ConnectionParameters("<config><sessions><session id=\"1\"><triggers/></session></sessions></config>", true);
            }, events::add, false);
            long start = System.nanoTime();
            session.start();
            List<ConnectionEvent.Type> types = new ArrayList<ConnectionEvent.Type>();
            // RETRYING events that come while the JVM starts are dropped. Each pass adds one type,
            // so remove never has more than one to take out.
            while (!types.contains(ConnectionEvent.Type.INVALID_LICENSE)) {
                types.addAll(nextTypes(1));
                types.remove(ConnectionEvent.Type.RETRYING);
            }
            assertEquals(List.of(ConnectionEvent.Type.CONNECTION_ESTABLISHED, ConnectionEvent.Type.INVALID_LICENSE), types);
            // This holds only when the target JVM runs the same Java as the test.
            assertEquals(System.getProperty("java.version"), loadInfos.get(0).getJvmVersion());
            // the time updates: the state, unasked, at the set-up and each second, in microseconds since the set-up
            List<Long> times = new ArrayList<Long>();
            // Times are in microseconds. The first must come within 0.5 s of the set-up and the
            // third after 0.9 s (a one-second tick is 1000000). None may be later than the time
            // measured from just before start.
            while (times.size() < 3) {
                ProfilingData data = nextData().getData();
                if (data instanceof TraceStatusMessage) {
                    times.add(data.getTimestamp());
                }
            }
            // Nanoseconds are turned into microseconds, to compare with the update times.
            long elapsed = (System.nanoTime() - start) / 1000;
            assertTrue(times.get(0) < 500000 && times.get(2) > 900000 && times.get(2) <= elapsed, times + " after " + elapsed);

            // The heap dump's answer is known by its event id; other data that comes before it is
            // skipped.
            int request = session.send(Command.HEAP_DUMP, new HeapDumpRequest());
            ConnectionEvent event;
            do {
                event = nextData();
            } while (!(event.getData() instanceof ObjectStats));
            ObjectStats heap = (ObjectStats) event.getData();
            assertEquals(request, heap.getEventId());
            assertFalse(heap.isFailed());
            assertTrue(heap.getInstanceCount() > 0);
            // The state stays LIVE while the JVM runs.
            assertEquals(VmState.LIVE, session.getVmState());

            // Events up to the lost connection are skipped, and the state is DEAD after it.
            jvm.destroy();
            while (nextTypes(1).get(0) != ConnectionEvent.Type.CONNECTION_LOST) {
            }
            assertEquals(VmState.DEAD, session.getVmState());
        } finally {
            // The JVM is killed even when an assertion failed first.
            jvm.destroyForcibly();
        }
    }

    /** An answer is read into the data its command gives: the call graph reaches the listener whole. */
    /**
     * A licensed agent that is set up already.
     */
    private SshConnection established(AgentPartner agent) throws Exception {
        // The answer has no progress entries: false, 0 classes, a false ending the list, then two
        // trues. Other events before PARAMETERS_SET are skipped.
        SshConnection connection = connect(agent.getPort(), 3);
        agent.answer(Command.SET_CONNECTION_PARAMETERS, setUp(agent));
        agent.out.writeBoolean(false);
        agent.out.writeInt(0);
        agent.out.writeBoolean(false);
        agent.out.writeBoolean(true);
        agent.out.writeBoolean(true);
        agent.out.flush();
        while (nextTypes(1).get(0) != ConnectionEvent.Type.PARAMETERS_SET) {
        }
        return connection;
    }

    /**
     * Non-data events are skipped here, errors included.
     */
    private ConnectionEvent nextData() throws InterruptedException {
        ConnectionEvent event;
        do {
            event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event);
        } while (event.getType() != ConnectionEvent.Type.DATA_AVAILABLE);
        return event;
    }

    @Test
    void callGraphAnswerReachesTheListener() throws Exception {
        try (AgentPartner agent = new AgentPartner(0)) {
            SshConnection connection = established(agent);
            // The cast picks the sendCommand that takes a Transferable, and no arguments are sent.
            int request = connection.sendCommand(Command.METHOD_GRAPH, (Transferable) null);
            assertEquals(request, agent.expect(Command.METHOD_GRAPH, null, Command.GET_VM_STATE, Command.GET_PARAMETER_DATA));
            ProfileData graph = new ProfileData();
            graph.getNodes().put(7L, new NodeData(7L, "Worker.run()", 1, 20, 50));
            graph.getNodes().put(8L, new NodeData(8L, "Worker.work()", 2, 30, 30));
            graph.getEdges().add(new EdgeData(7L, 8L, 30, 2));
            graph.setEventId(request);
            // Only the command id comes before the graph, not the header that answer() writes. The
            // graph carries the request id as its event id.
            agent.out.writeInt(Command.METHOD_GRAPH.getId());
            graph.write(agent.out, BaseConnection.PROTOCOL_VERSION);
            agent.out.flush();
            ProfileData received = (ProfileData) nextData().getData();
            assertEquals(request, received.getEventId());
            assertEquals("Worker.work()", received.getNodes().get(8L).getName());
            // Node 7's edge to node 8 is rebuilt from the graph's edge list.
            assertEquals(1, received.getNodes().get(7L).getEdges().size());
            connection.abort();
        }
    }

    /**
     * The agent's answer to a node expansion reaches the listener as the node's sub-tree under the
     * request's id.
     */
    @Test
    void expandedNodeReachesTheListener() throws Exception {
        try (AgentPartner agent = new AgentPartner(0)) {
            SshConnection connection = established(agent);
            int request = connection.sendCommand(Command.EXPAND_INVOCATION_NODE,
                new ExpandNodeRequest(Collections.emptyList(), 5, 2));
            assertEquals(request, agent.expect(Command.EXPAND_INVOCATION_NODE, null, Command.GET_VM_STATE, Command.GET_PARAMETER_DATA));
            // The answer holds node 7, with node 8 as its one child.
            InvocationFilter node = new InvocationFilter(7L, (short) 12);
            node.addChild(new InvocationFilter(8L, (short) 30));
            // As with the graph, only the command id leads, and ExpandResponse carries the request
            // id itself.
            agent.out.writeInt(Command.EXPAND_INVOCATION_NODE.getId());
            new ExpandResponse(request, node).write(agent.out, BaseConnection.PROTOCOL_VERSION);
            agent.out.flush();
            ExpandResponse received = (ExpandResponse) nextData().getData();
            assertEquals(request, received.getRequestId());
            assertEquals(7L, received.getData().getData().getId());
            assertEquals(8L, received.getData().childIterator().next().getData().getId());
            connection.abort();
        }
    }

    /** The probe telemetries' samples reach the listener as a DataUpdate under the request's id. */
    @Test
    void probeTelemetriesReachTheListener() throws Exception {
        try (AgentPartner agent = new AgentPartner(0)) {
            SshConnection connection = established(agent);
            int request = connection.sendCommand(Command.GET_PROBE_TELEMETRIES_DATA, (Transferable) null);
            assertEquals(request, agent.expect(Command.GET_PROBE_TELEMETRIES_DATA, null, Command.GET_VM_STATE,
                Command.GET_PARAMETER_DATA));
            // The timeline has the times 0 and 1000. Probe "jdbc" has one series, with the values
            // 4 and 9.
            DataUpdate update = new DataUpdate(new int[] {0, 1000}, List.of(new DataUpdate.ProbeData("jdbc", 3L,
                new ValueSeries[] {new ValueSeries(new int[] {4, 9})})));
            update.setEventId(request);
            agent.out.writeInt(Command.GET_PROBE_TELEMETRIES_DATA.getId());
            update.write(agent.out, BaseConnection.PROTOCOL_VERSION);
            agent.out.flush();
            DataUpdate received = (DataUpdate) nextData().getData();
            assertEquals(request, received.getEventId());
            assertEquals(1000, received.getTimeline().getTimes()[1]);
            assertEquals("jdbc", received.getProbeData().get(0).getProbeKey());
            assertEquals(9, received.getProbeData().get(0).getEventSeries()[0].getValues()[1]);
            connection.abort();
        }
    }

    /**
     * New settings go to the agent as the session's configuration, with the triggers as the session
     * was set up; the agent sets itself up anew and the settings are confirmed.
     */
    @Test
    void appliedSettingsAreConfirmed() throws Exception {
        try (AgentPartner agent = new AgentPartner(0)) {
            SshConnection connection = established(agent);
            SessionConfig config = new SessionConfig();
            config.setId("7");
            connection.applySettings(config, 2);
            ConnectionParameters parameters = new ConnectionParameters();
            int request = agent.expect(Command.SET_CONNECTION_PARAMETERS, parameters, Command.GET_VM_STATE,
                Command.GET_PARAMETER_DATA);
            // The new session's id goes into the config that is sent.
            assertTrue(parameters.getConfig().startsWith("<config><sessions><session id=\"7\""), parameters.getConfig());
            // The triggers stay on, as they were when the session was set up.
            assertTrue(parameters.getTriggers());
            agent.answer(Command.SET_CONNECTION_PARAMETERS, request);
            agent.out.writeBoolean(false);
            agent.out.writeInt(0);
            agent.out.writeBoolean(false);
            agent.out.writeBoolean(true);
            agent.out.writeBoolean(true);
            agent.out.flush();
            // The agent's new set-up is reported again as established, then as parameters set.
            assertEquals(List.of(ConnectionEvent.Type.CONNECTION_ESTABLISHED, ConnectionEvent.Type.PARAMETERS_SET),
                nextTypes(2));
            connection.abort();
        }
    }

    /** The session holds the call tracer's traces that the agent sent, until they are cleared. */
    @Test
    void callTracerHoldsTheSentTraces() throws Exception {
        try (AgentPartner agent = new AgentPartner(0)) {
            SshConnection connection = established(agent);
            // The tracer is off until traces arrive.
            assertFalse(connection.getCallTracer().isEnabled());
            int request = connection.sendCommand(Command.GET_TRACES, (Transferable) null);
            agent.expect(Command.GET_TRACES, null, Command.GET_VM_STATE, Command.GET_PARAMETER_DATA);
            agent.answer(Command.GET_TRACES, request);
            // A 0, then a trace count of 1, then the one trace.
            agent.out.writeInt(0);
            agent.out.writeInt(1);
            new CallTrace().write(agent.out);
            agent.out.flush();
            assertEquals(1, ((CallTraceMessage) nextData().getData()).getTraces().length);
            // Receiving traces turns the tracer on, and clearing turns it off again.
            assertTrue(connection.getCallTracer().isEnabled());
            connection.getCallTracer().clear();
            assertFalse(connection.getCallTracer().isEnabled());
            connection.abort();
        }
    }

    @Test
    void nobodyListening() throws Exception {
        // With 2 attempts, three RETRYING events come before TIMED_OUT.
        connect(PortFinder.findFreePort(), 2);
        assertEquals(List.of(ConnectionEvent.Type.RETRYING, ConnectionEvent.Type.RETRYING,
            ConnectionEvent.Type.RETRYING, ConnectionEvent.Type.TIMED_OUT), nextTypes(4));
    }
}
