/*
 * A plain stand-in for the part of the profiling agent's native library that talks to the GUI (the
 * library is not in the tree; its stand-in, stubs/src/main/c/agent.c, starts this class when it is
 * loaded with port=N). It is not the product's agent: it listens on 127.0.0.1:N and answers the GUI's
 * connection as the GUI's connection layer reads an agent, as an agent that records nothing (empty
 * trees and lists, zero counts) and that is not licensed. What the agent's Java side computes is
 * handed on: the session's configuration (triggers, probes, telemetries), the triggers' switches,
 * the probe descriptions and the probes' telemetry samples, the MBean and script telemetries, HPROF
 * heap dumps (Agent.triggerHprofDump). The MBean browser's requests are answered from the JVM's own
 * MBean servers at each request (the first one has the platform MBean server created, as the agent
 * registers its MBean on it): the object names of their MBeans, an MBean's info and attribute
 * values, an operation's result and a setter's outcome, or the error that the MBean gave (its
 * message and stack trace). Once the GUI has set the session up, its state (nothing
 * recorded) goes to the GUI each second as the time update that the GUI keeps the session's time
 * by; the answers carry that time (microseconds since the set-up). A heap walker script gets no
 * value, only the reason: the stand-in cannot find the objects of a heap dump in the JVM. A command
 * whose answer the GUI has no reader for is not answered, as the GUI expects of an agent that does
 * not know it.
 */
package com.zendeno.agent.standin;

import com.zendeno.agent.Agent;
import com.zendeno.agent.ControllerImpl;
import com.zendeno.agent.mbean.MBeanRegistrar;
import com.zendeno.agent.mbean.MBeanServerLocator;
import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.agent.mbean.comm.MBeanAttributeRequest;
import com.zendeno.agent.mbean.comm.MBeanOperationRequest;
import com.zendeno.agent.probe.JavaCollector;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.protocol.ProtocolInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.agent.sampler.MBeanTelemetries;
import com.zendeno.agent.sampler.ScriptTelemetryList;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.JMRuntimeException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class AgentServer implements Runnable {
    private static final int HANDSHAKE_MAGIC = 0xCAFED00D;
    private static final int PROTOCOL_VERSION = 1;
    private static final int ID_SIZE = 8;
    /** The ordinals of the GUI's JVMTI levels (core.session.JvmtiVersion). */
    private static final int JVMTI10 = 0, JVMTI11 = 2;
    private static final int VM_LIVE = 1, VM_DEAD = 2;

    // The ids of the commands (the GUI's core.session.Command) that are answered or acted on.
    private static final int SET_CONNECTION_PARAMETERS = 1, HEAP_DUMP = 7, EXPAND_INVOCATION_NODE = 9,
        EXPAND_HOTSPOT_NODE = 10, ALLOCATION_UPDATE = 24, EXPAND_ALLOCATION_NODE = 25, RUN_GC = 30,
        GET_LIBRARY_VERSION = 31, SAVE_SNAPSHOT = 32, MONITOR_USAGE_HISTORY = 35, MONITOR_USAGE_CURRENT = 36,
        MONITOR_USAGE_STATS = 37, INVOCATION_TREE_UPDATE = 41, GET_STATE = 44, GET_PARAMETER_DATA = 45, KILL = 46,
        METHOD_GRAPH = 50, EXPAND_ALLOCATION_HOTSPOT_NODE = 52, PAYLOAD_HOTSPOT_UPDATE = 57, GET_VM_STATE = 59,
        GET_PROBE_DESCRIPTIONS = 62, HPROF_DUMP = 63, GET_TRACES = 65, ENABLE_TRIGGERS = 66,
        ENABLE_TRIGGER_GROUPS = 67, GET_MONITOR_TAG = 75, GET_LOAD_INFO_INITIAL = 76, GET_LOAD_INFO_CONNECTED = 77,
        GET_EXECUTION_SITES = 79, GET_PROBE_EVENT_DATA = 85, GET_PROBE_TELEMETRIES_DATA = 86,
        SET_PROBE_TRACKING = 90, GET_CONTROL_OBJECT_TAG = 92, MBEAN_LIST = 96, MBEAN_DATA = 97,
        MBEAN_OPERATION = 98, MBEAN_SET_ATTRIBUTE = 99, SET_MBEAN_TELEMETRIES = 100,
        SET_SCRIPT_TELEMETRIES = 101, GET_JAVA_SCRIPT_TREE = 102, PAYLOAD_CALLTREE_UPDATE = 105,
        EXPAND_PAYLOAD_CALLTREE_NODE = 106, QUICK_INFO_ALLOCATION_NODE = 107, QUICK_INFO_INVOCATION_NODE = 108,
        HEAP_DUMP_EVAL_STRING_EXPRESSION = 104, QUICK_INFO_PAYLOAD_CALLTREE_NODE = 109;

    private final ServerSocket server;
    /** Whether a GUI has set the agent up; a later connection finds it set up. */
    private boolean setUp;
    /** The time of the last probe telemetry sample sent. */
    private long telemetriesSent;
    /** When the connected GUI set its session up (System.nanoTime), 0 before: the session's time starts there. */
    private long sessionStart;
    private ProtocolOutputStream out;
    /** The object names of the MBeans in the last answer to the connected GUI, null before. */
    private Set<String> mbeansSent;

    private AgentServer(ServerSocket server) {
        this.server = server;
    }

    /**
     * Keeps the session's configuration where the Java side reads it ({@code Agent.getConfig}) and
     * has it read again: the native library does both.
     */
    private static native void setConfig(int sessionId, String config);

    /**
     * Called by the native library: listens on the port, on a daemon thread.
     */
    public static void start(int port) {
        try {
            ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
            AgentServer agentServer = new AgentServer(server);
            Thread thread = new Thread(agentServer, "_zendeno_comm");
            thread.setDaemon(true);
            thread.start();
            new Timer("_zendeno_time", true).schedule(new TimerTask() {
                @Override
                public void run() {
                    agentServer.timeUpdate();
                }
            }, 1000, 1000);
            Runtime.getRuntime().addShutdownHook(new Thread(agentServer::vmDeath, "_zendeno_vm_death"));
        } catch (IOException e) {
            System.err.println("ZendeNo> ERROR: could not listen on port " + port + ": " + e.getMessage());
        }
    }

    /**
     * Serves one GUI at a time, as long as the JVM runs.
     */
    @Override
    public void run() {
        while (true) {
            try (Socket socket = server.accept()) {
                Agent.registerConnectionAgentProperty(true);
                serve(socket);
            } catch (IOException e) {
                // the GUI went away; the next one may connect
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                synchronized (this) {
                    out = null;
                    sessionStart = 0;
                    mbeansSent = null;
                }
                Agent.registerConnectionAgentProperty(false);
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        ProtocolOutputStream output = new ProtocolOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        output.setIdSize(ID_SIZE);
        synchronized (this) {
            out = output;
        }
        while (true) {
            int command = in.readInt();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            ProtocolInputStream arguments = new ProtocolInputStream(new ByteArrayInputStream(payload));
            arguments.setIdSize(ID_SIZE);
            // the handshake and the initial load info carry nothing, the session's commands their request id
            int requestId = payload.length >= 4 ? arguments.readInt() : 0;
            synchronized (this) {
                answer(command, requestId, arguments);
                out.flush();
            }
        }
    }

    /**
     * The state, unasked (request 0), once the session is set up: the GUI's time update.
     */
    private synchronized void timeUpdate() {
        if (out != null && sessionStart != 0) {
            try {
                header(GET_STATE, 0);
                writeState();
                out.flush();
            } catch (IOException e) {
                // the GUI is gone; the connection's thread ends
            }
        }
    }

    /**
     * The JVM ends: a connected GUI is told that it is dead, so that it takes the end of the
     * connection for the JVM's exit.
     */
    private synchronized void vmDeath() {
        if (out != null) {
            try {
                header(GET_VM_STATE, 0);
                out.writeInt(VM_DEAD);
                out.flush();
            } catch (IOException e) {
                // the GUI is gone already
            }
        }
    }

    /**
     * Answers a command, in the layout that the GUI reads its answer in, or acts on it.
     */
    private void answer(int command, int requestId, ProtocolInputStream in) throws IOException {
        switch (command) {
            case GET_LIBRARY_VERSION:
                // the handshake's and the initial load info's answers go without the command's id
                out.writeInt(HANDSHAKE_MAGIC);
                out.writeInt(PROTOCOL_VERSION);
                out.writeInt(ID_SIZE);
                out.writeInt(Agent.isJvmti11() ? JVMTI11 : JVMTI10);
                return;
            case GET_LOAD_INFO_INITIAL:
                out.writeLong(System.currentTimeMillis());
                out.writeInt(0);
                writeLoadInfo();
                return;
            case GET_LOAD_INFO_CONNECTED:
                // read without a header
                out.writeInt(command);
                writeLoadInfo();
                return;
            case SET_CONNECTION_PARAMETERS:
                applyParameters(in);
                header(command, requestId);
                out.writeBoolean(setUp);
                if (!setUp) {
                    out.writeInt(0); // classes to retransform: none
                    out.writeBoolean(false); // no progress reports
                    out.writeBoolean(true); // retransformation complete
                    setUp = true;
                }
                out.writeBoolean(false); // not licensed
                sessionStart = System.nanoTime();
                timeUpdate(); // the session's time starts
                return;
            case GET_VM_STATE:
                header(command, requestId);
                out.writeInt(VM_LIVE);
                return;
            case GET_STATE:
                header(command, requestId);
                writeState();
                return;
            case GET_PARAMETER_DATA:
            case EXPAND_INVOCATION_NODE:
            case EXPAND_HOTSPOT_NODE:
            case EXPAND_ALLOCATION_NODE:
            case EXPAND_ALLOCATION_HOTSPOT_NODE:
            case EXPAND_PAYLOAD_CALLTREE_NODE:
                // no parameters, no node
                header(command, requestId);
                out.writeBoolean(false);
                return;
            case METHOD_GRAPH:
            case GET_TRACES:
                // no nodes and edges; no segments and traces
                header(command, requestId);
                out.writeInt(0);
                out.writeInt(0);
                return;
            case MONITOR_USAGE_STATS:
            case GET_EXECUTION_SITES:
            case GET_PROBE_EVENT_DATA:
            case PAYLOAD_HOTSPOT_UPDATE:
                header(command, requestId);
                out.writeInt(0);
                return;
            case MONITOR_USAGE_CURRENT:
            case MONITOR_USAGE_HISTORY:
                // not recorded, no stacks, no events
                header(command, requestId);
                out.writeBoolean(false);
                out.writeInt(0);
                out.writeInt(0);
                return;
            case ALLOCATION_UPDATE:
            case INVOCATION_TREE_UPDATE:
            case PAYLOAD_CALLTREE_UPDATE:
            case GET_JAVA_SCRIPT_TREE:
                // the root of a tree without children
                header(command, requestId);
                out.writeByte(0);
                out.writeId(0);
                out.writeShort(0);
                out.writeLong(0);
                out.writeInt(0);
                if (command == PAYLOAD_CALLTREE_UPDATE || command == GET_JAVA_SCRIPT_TREE) {
                    out.writeInt(0); // no flags, call sites and payloads
                    out.writeBoolean(false);
                    out.writeByte(0);
                    out.writeByte(0);
                }
                return;
            case QUICK_INFO_ALLOCATION_NODE:
            case QUICK_INFO_INVOCATION_NODE:
            case QUICK_INFO_PAYLOAD_CALLTREE_NODE:
                header(command, requestId);
                for (int i = 0; i < 12; i++) {
                    out.writeLong(0);
                }
                return;
            case GET_MONITOR_TAG:
            case GET_CONTROL_OBJECT_TAG:
                header(command, requestId);
                out.writeLong(0);
                return;
            case SET_PROBE_TRACKING:
                header(command, requestId);
                return;
            case SAVE_SNAPSHOT:
                // nothing is recorded to save: the native side's error
                header(command, requestId);
                out.writeInt(0);
                out.writeBoolean(false);
                return;
            case GET_PROBE_DESCRIPTIONS:
                header(command, requestId);
                for (ProbeContext2 context : ProbeHandler.getJavaCollector().allContexts) {
                    out.writeBoolean(true);
                    out.writeInt(context.getProbeId());
                    out.writeUTF(context.getName());
                    String description = context.getDescriptor() == null ? null : context.getDescriptor().getDescription();
                    out.writeUTF(description == null ? "" : description);
                }
                out.writeBoolean(false);
                return;
            case GET_PROBE_TELEMETRIES_DATA:
                header(command, requestId);
                writeProbeTelemetries();
                return;
            case HEAP_DUMP: {
                boolean fullGc = in.readBoolean();
                String file = Agent.triggerHprofDump(null, false, fullGc, false);
                header(command, requestId);
                out.writeByte(file != null ? 0 : 1); // OK or FAILED
                SerializationUtil.writeString(out, file);
                return;
            }
            case HPROF_DUMP: {
                String path = SerializationUtil.readString(in);
                String file = Agent.triggerHprofDump(path, true, false, false);
                header(command, requestId);
                // OK, LOCAL_RECOVERABLE (saved to another file) or FAILED
                out.writeByte(file == null ? 2 : file.equals(new File(path).getAbsolutePath()) ? 0 : 1);
                SerializationUtil.writeString(out, path);
                SerializationUtil.writeString(out, file);
                SerializationUtil.writeString(out, file == null ? "The heap dump could not be written." : null);
                return;
            }
            case HEAP_DUMP_EVAL_STRING_EXPRESSION:
                // no values, the reason instead
                header(command, requestId);
                out.writeInt(0);
                SerializationUtil.writeString(out, "The agent library's stand-in finds no objects of a heap dump in the JVM to run a script on.");
                return;
            case ENABLE_TRIGGERS:
                ControllerImpl.enableTriggers(in.readBoolean());
                return;
            case ENABLE_TRIGGER_GROUPS: {
                boolean enabled = in.readBoolean();
                for (int i = in.readInt(); i > 0; i--) {
                    String group = in.readUTF();
                    try {
                        ControllerImpl.enableTriggerGroup(enabled, group);
                    } catch (IllegalArgumentException e) {
                        System.err.println("ZendeNo> " + e.getMessage());
                    }
                }
                return;
            }
            case MBEAN_LIST: {
                in.readBoolean(); // all names or only the changes: all are sent
                try {
                    // the platform MBean server exists from the GUI's first request on, with the agent's MBean
                    MBeanRegistrar.register();
                } catch (Exception e) {
                    System.err.println("ZendeNo> Could not register the RemoteController MBean: " + e);
                }
                Set<String> names = new TreeSet<String>();
                for (ObjectName name : MBeanServerLocator.findNames()) {
                    names.add(name.toString());
                }
                header(command, requestId);
                out.writeBoolean(!names.equals(mbeansSent));
                out.writeBoolean(MBeanServerLocator.hasServers()); // complete once a server exists
                out.writeInt(names.size());
                for (String name : names) {
                    out.writeUTF(name);
                }
                mbeansSent = names;
                return;
            }
            case MBEAN_DATA: {
                String name = in.readUTF();
                boolean attributes = in.readBoolean();
                boolean operations = in.readBoolean();
                MBeanInfo info = null;
                Map<String, Object> values = null;
                try {
                    ObjectName objectName = new ObjectName(name);
                    MBeanServer server = findServer(objectName);
                    info = server.getMBeanInfo(objectName);
                    if (attributes) {
                        List<String> readable = new ArrayList<String>();
                        for (MBeanAttributeInfo attribute : info.getAttributes()) {
                            if (attribute.isReadable()) {
                                readable.add(attribute.getName());
                            }
                        }
                        // an attribute that can't be read is left out
                        values = new HashMap<String, Object>();
                        for (Attribute attribute : server.getAttributes(objectName, readable.toArray(new String[0])).asList()) {
                            values.put(attribute.getName(), attribute.getValue());
                        }
                    }
                    if (!operations) {
                        info = new MBeanInfo(info.getClassName(), info.getDescription(), info.getAttributes(),
                            info.getConstructors(), new MBeanOperationInfo[0], info.getNotifications(), info.getDescriptor());
                    }
                } catch (JMException | JMRuntimeException e) {
                    // the MBean is gone, or gives no info
                    info = null;
                    values = null;
                }
                header(command, requestId);
                SerializationUtil.writeObject(out, info);
                SerializationUtil.writeObject(out, values);
                return;
            }
            case MBEAN_OPERATION: {
                MBeanOperationRequest request = new MBeanOperationRequest();
                request.readData(in, PROTOCOL_VERSION);
                Object result = null;
                Exception error = null;
                try {
                    ObjectName name = new ObjectName(request.getObjectName());
                    result = findServer(name).invoke(name, request.getOperationInfo().getName(), request.getParameters(),
                        request.getSignature());
                } catch (Exception e) {
                    error = e;
                }
                header(command, requestId);
                writeError(error);
                SerializationUtil.writeObject(out, result);
                return;
            }
            case MBEAN_SET_ATTRIBUTE: {
                MBeanAttributeRequest request = new MBeanAttributeRequest();
                request.readData(in, PROTOCOL_VERSION);
                Exception error = null;
                try {
                    ObjectName name = new ObjectName(request.getObjectName());
                    findServer(name).setAttribute(name, request.toAttribute());
                } catch (Exception e) {
                    error = e;
                }
                header(command, requestId);
                writeError(error);
                return;
            }
            case SET_MBEAN_TELEMETRIES:
                new MBeanTelemetries().readData(in, PROTOCOL_VERSION);
                return;
            case SET_SCRIPT_TELEMETRIES:
                new ScriptTelemetryList().readData(in, PROTOCOL_VERSION);
                return;
            case RUN_GC:
                System.gc();
                return;
            case KILL:
                // the GUI ends the session and the profiled JVM with it
                new Thread(() -> System.exit(0), "_zendeno_kill").start();
                return;
            default:
                // recordings, their data and the rest are the native agent's: nothing is recorded
        }
    }

    /**
     * The command's id and the answer's header: the session's time (microseconds) and the request
     * that it answers.
     */
    private void header(int command, int requestId) throws IOException {
        out.writeInt(command);
        out.writeLong(sessionStart == 0 ? 0 : (System.nanoTime() - sessionStart) / 1000);
        out.writeInt(requestId);
    }

    /**
     * The MBean server that registers the MBean, as a server reports an MBean that it doesn't have.
     */
    private static MBeanServer findServer(ObjectName name) throws InstanceNotFoundException {
        MBeanServer server = MBeanServerLocator.findServer(name);
        if (server == null) {
            throw new InstanceNotFoundException(name.toString());
        }
        return server;
    }

    /**
     * The error of an MBean's operation or setter, none for null: the message of the exception
     * that the MBean server wraps (its text when it has no message), and the stack trace.
     */
    private void writeError(Exception error) throws IOException {
        String message = null;
        String stackTrace = null;
        if (error != null) {
            Throwable cause = error;
            while ((cause instanceof JMException || cause instanceof JMRuntimeException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            message = cause.getMessage() != null ? cause.getMessage() : cause.toString();
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            stackTrace = trace.toString();
        }
        SerializationUtil.writeString(out, message);
        SerializationUtil.writeString(out, stackTrace);
    }

    /**
     * Not recording, no call tracer recording, nothing stopped or requested, no allocations counted.
     */
    private void writeState() throws IOException {
        out.writeByte(0);
        out.writeInt(0);
        out.writeByte(0);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeInt(0);
    }

    /**
     * The JVM's version, no root path, and its class path.
     */
    private void writeLoadInfo() throws IOException {
        out.writeUTF(System.getProperty("java.version"));
        SerializationUtil.writeString(out, null);
        String[] classPath = System.getProperty("java.class.path", "").split(File.pathSeparator);
        out.writeInt(classPath.length);
        for (String entry : classPath) {
            out.writeUTF(entry);
        }
    }

    /**
     * The connection's parameters: the reconnection and trigger flags and the configuration, which
     * holds the session (its id, triggers, probes and telemetries).
     */
    private static void applyParameters(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        data.readBoolean();
        boolean triggers = data.readBoolean();
        int length = data.readInt();
        if (length >= 0) {
            byte[] bytes = new byte[length];
            data.readFully(bytes);
            String config = new String(bytes, StandardCharsets.UTF_8);
            XMLElement root = new XMLElement();
            root.parseString(config);
            int sessionId = 0;
            for (Object sessions : root.getChildren()) {
                for (Object session : ((XMLElement) sessions).getChildren()) {
                    sessionId = ((XMLElement) session).getIntAttribute("id", 0);
                }
            }
            if (sessionId > 0) {
                setConfig(sessionId, config);
            } else {
                System.err.println("ZendeNo> the session that the GUI sent has no ID: its triggers and probes are not set");
            }
        }
        ControllerImpl.enableTriggers(triggers);
    }

    /**
     * The telemetry samples of the probes that were taken since the last answer: their times (in ms
     * since the JVM's start), then for each probe its name, ID and one series a value.
     */
    private void writeProbeTelemetries() throws IOException {
        JavaCollector collector = ProbeHandler.getJavaCollector();
        long start = ManagementFactory.getRuntimeMXBean().getStartTime();
        TreeSet<Long> times = new TreeSet<Long>();
        List<ProbeContext2> sampled = new ArrayList<ProbeContext2>();
        for (ProbeContext2 context : collector.allContexts) {
            for (long[] sample : collector.getTelemetrySamples(context.getProbeId())) {
                if (sample[0] > telemetriesSent) {
                    times.add(sample[0]);
                    if (!sampled.contains(context)) {
                        sampled.add(context);
                    }
                }
            }
        }
        List<Long> timeline = new ArrayList<Long>(times);
        out.writeInt(timeline.size());
        for (long time : timeline) {
            out.writeInt((int) (time - start));
        }
        out.writeInt(sampled.size());
        for (ProbeContext2 context : sampled) {
            List<long[]> samples = collector.getTelemetrySamples(context.getProbeId());
            int values = samples.isEmpty() ? 0 : samples.get(samples.size() - 1).length - 1;
            int[][] series = new int[values][timeline.size()];
            for (long[] sample : samples) {
                int index = timeline.indexOf(sample[0]);
                for (int i = 0; index >= 0 && i < values && i + 1 < sample.length; i++) {
                    series[i][index] = (int) sample[i + 1];
                }
            }
            out.writeUTF(context.getName());
            out.writeLong(context.getProbeId());
            out.writeInt(values);
            for (int[] line : series) {
                out.writeInt(line.length);
                for (int value : line) {
                    out.writeInt(value);
                }
            }
        }
        if (!times.isEmpty()) {
            telemetriesSent = times.last();
        }
    }
}
