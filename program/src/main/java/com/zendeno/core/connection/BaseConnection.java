package com.zendeno.core.connection;

import com.zendeno.agent.io.AgentDataInput;
import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.probe.Probe;
import com.zendeno.agent.protocol.AgentCommand;
import com.zendeno.agent.protocol.AgentDataWriter;
import com.zendeno.core.comm.request.BooleanRequest;
import com.zendeno.core.model.VersionInfo;
import com.zendeno.core.session.ProfilerSession;
import com.zendeno.core.session.snapshot.ProfileEntries;
import com.zendeno.session.filter.FilterSettings;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.core.snapshot.MonitorData;
import com.zendeno.core.snapshot.ProbeData;
import com.zendeno.core.snapshot.ProfileInfo;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.core.snapshot.Statistics;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.snapshot.CallTraceMessage;
import com.zendeno.core.snapshot.SnapshotData;
import com.zendeno.core.comm.data.SymbolData;
import com.zendeno.core.comm.params.ConnectionParameters;
import com.zendeno.core.model.MatchMode;
import com.zendeno.core.session.CallTracer;
import com.zendeno.session.SessionConfig;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import com.zendeno.core.comm.data.CallTreeInfo;
import com.zendeno.core.comm.data.SymbolSearch;
import java.util.ArrayList;
import java.util.List;
import com.zendeno.agent.io.AgentDataOutput;
import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.io.ResponseDataInput;
import com.zendeno.agent.io.Transferable;
import com.zendeno.agent.probe.ProbeBase;
import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.analysis.AnalysisProvider;
import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.comm.ConnectionState;
import com.zendeno.core.comm.Debug;
import com.zendeno.core.comm.data.ErrorEvent;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.core.comm.event.ConnectionListener;
import com.zendeno.core.comm.processing.ResponseProcessor;
import com.zendeno.core.comm.snapshot.ParameterData;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.core.session.SessionHandler;
import com.zendeno.core.session.VmState;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.SnapshotSaver;
import com.zendeno.core.task.progress.ProgressEvent;
import com.zendeno.core.util.collections.maps.LongHashMap;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A session with the profiled JVM or with data recorded from it, the base of the connections: it
 * holds what the session knows of the JVM (its classes, methods, threads, probes and state), talks
 * to the agent on its own thread, and reports what happens and the progress and errors of long
 * work, such as the analysis of a heap dump, to its {@link ConnectionListener}.
 * <p>
 * The exchange with the agent, once a subclass has connected its streams: each command goes as its
 * id, the length of what follows and that many bytes. The handshake sends
 * {@link Command#GET_LIBRARY_VERSION} with nothing, and the agent answers {@link #HANDSHAKE_MAGIC},
 * its protocol version, the size of its ids (4 or 8) and its JVMTI level (a
 * {@link JvmtiVersion} ordinal); then {@link #fetchLoadInfo} may exchange more. In the session,
 * what follows a command's length is the request id that {@link #sendCommand} returns and the
 * command's arguments; the agent answers a command, if at all, with its id followed by the answer,
 * which begins with a time stamp and the request id.
 */
public class BaseConnection implements Runnable, ProfilerSession {
    /**
     * The protocol version that an agent must answer the handshake with.
     */
    public static final int PROTOCOL_VERSION = 1;
    /**
     * The first int of the agent's handshake answer must equal this. Any other value ends the
     * handshake as an invalid answer.
     */
    public static final int HANDSHAKE_MAGIC = 0xCAFED00D;

    /**
     * Static and not final, so it is one switch for every connection, starting from Debug.enabled.
     */
    public static boolean printErrors = Debug.enabled;

    /**
     * The method that a session holds when it holds none: it has no id.
     */
    public static final MethodInfo EMPTY = new MethodInfo();

    private final ClassRegistry classRegistry = new ClassRegistry();
    private final MethodRegistry methodRegistry = new MethodRegistry();
    /**
     * A plain HashMap, handed out live by getThreads, getThreadInfos and getObjectMap.
     */
    private final Map<Long, ThreadInfo> threads = new HashMap<Long, ThreadInfo>();
    /**
     * Concurrent, because the connection thread adds probes while other threads read them.
     */
    private final Map<Integer, ProbeDescriptor> probes = new ConcurrentHashMap<Integer, ProbeDescriptor>();
    private final ConnectionListener listener;
    private final boolean offline;
    protected final boolean tunnelingSsh;
    protected final boolean persistent;
    private final AnalysisOptions analysisOptions = new AnalysisOptions();
    /**
     * Guards the request count, the writing of whole frames to the agent, and the order of pending
     * savers.
     */
    private final Object writeLock = new Object();

    protected File mappingFile;
    protected File failedHeapDumpFile;
    protected DumpWriter dumpWriter;

    private volatile ConnectionState state = ConnectionState.UNINITIALIZED;
    private volatile boolean cancelled;
    private volatile boolean connected;
    private volatile VmState vmState = VmState.UNKNOWN;
    private volatile AbstractHeapAnalyzer heapAnalyzer;
    private Thread thread;
    private ProtocolOutputStream out;
    private AgentInputStream in;
    /**
     * Stays 8 until the handshake sets the agent's size. The streams and each payload use the
     * current value.
     */
    private int idSize = 8;
    private int protocolVersion = PROTOCOL_VERSION;
    private JvmtiVersion agentInterface = JvmtiVersion.latest();
    private int requestCount;
    private ResponseProcessor responseProcessor;
    private ExecutorService analysisExecutor;
    private int heapDumpEventId;
    private File analysisFile;
    private ProgressEvent pendingProgress;
    private ProgressEvent reportedProgress;
    /**
     * Answers to SAVE_SNAPSHOT are matched to savers in the order the requests were written.
     */
    private final ConcurrentLinkedQueue<SnapshotSaver> pendingSavers = new ConcurrentLinkedQueue<SnapshotSaver>();
    private ExecutorService sendExecutor;
    /**
     * Counts the commands queued on the sender thread that have not been sent yet.
     */
    private final java.util.concurrent.atomic.AtomicInteger pendingCount = new java.util.concurrent.atomic.AtomicInteger();
    private volatile boolean suspended;
    private volatile boolean cpuRecording;
    private volatile boolean allocationTracking;
    private volatile boolean monitorRecording;
    private volatile TraceStatusMessage traceStatus;
    private volatile long recordingStart;
    private volatile LoadInfo loadInfo;
    private volatile MonitorData monitorData;
    private volatile long bytesSent;
    private volatile long bytesReceived;
    private volatile long packetsSent;
    private volatile long packetsReceived;
    private volatile int eventCount;
    private volatile long establishedTime;
    private final FilterSettings filterSettings = new FilterSettings();
    private final CallTracer callTracer = new CallTracer();
    private final SnapshotData snapshotData = new SnapshotData();
    /**
     * The setters replace these lists whole, and volatile lets other threads see the new list.
     */
    private volatile List<ProfileEntries.ProfileEntry> snapshots = new ArrayList<ProfileEntries.ProfileEntry>();
    private volatile List<ProfileEntries.ProfileEntry> payloads = new ArrayList<ProfileEntries.ProfileEntry>();
    private volatile List<ProfileEntries.ProfileEntry> probeEvents = new ArrayList<ProfileEntries.ProfileEntry>();

    /**
     * @param startingListener the listener of the connection
     * @param tunnelingSsh whether the connection goes through an SSH tunnel
     * @param persistent whether the session's data is kept
     */
    protected BaseConnection(ConnectionListener startingListener, boolean tunnelingSsh, boolean persistent) {
        this.listener = startingListener;
        this.tunnelingSsh = tunnelingSsh;
        this.persistent = persistent;
        this.offline = false;
    }

    /**
     * A session without an agent of its own, such as the analysis of a heap dump file.
     * @param offline whether the session reads recorded data rather than a running JVM
     */
    public BaseConnection(ConnectionListener listener, boolean offline) {
        this.listener = listener;
        this.tunnelingSsh = false;
        this.persistent = false;
        this.offline = offline;
    }

    /**
     * Starts the connection's thread, once.
     */
    @Override
    public synchronized void start() {
        // A second call does nothing, even once the thread has ended, so a connection runs at most
        // once.
        if (thread == null) {
            thread = new Thread(this, "zendeno_Connection");
            // A daemon thread does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Begins the session; a connection that first prepares its partner overrides this and starts
     * later.
     */
    public void launch() {
        start();
    }

    /**
     * Connects, makes the handshake, sets up the session and reads the agent's answers until the
     * connection ends.
     */
    @Override
    public void run() {
        try {
            // Every early return still runs the finally block below.
            if (!connect()) {
                return;
            }
            // send refuses to write until this is set.
            connected = true;
            if (!handshake()) {
                return;
            }
            // Skipped once the state is INITIALIZED, as it is after an earlier
            // CONNECTION_ESTABLISHED.
            if (state == ConnectionState.UNINITIALIZED && !fetchLoadInfo(out, in)) {
                return;
            }
            // Until this is set, readResponse throws for every answer it does not take in itself.
            responseProcessor = createResponseProcessor();
            // When initialize returns false, an answer from the agent establishes the session
            // later.
            if (initialize()) {
                fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.CONNECTION_ESTABLISHED, null));
            }
            // readNext blocks on the stream, so the loop ends only by cancellation or by an
            // exception.
            while (!cancelled) {
                readNext();
            }
        } catch (IOException | RuntimeException | AssertionError e) {
            // After abort, the exception caused by the closing is not reported as a lost
            // connection.
            if (!cancelled) {
                if (printErrors) {
                    e.printStackTrace();
                }
                fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.CONNECTION_LOST, null, e.getMessage()));
            }
        } finally {
            // Runs on every exit, including after a failed connect or handshake.
            connected = false;
            disconnect();
            synchronized (this) {
                if (analysisExecutor != null) {
                    // shutdown lets analysis tasks already queued run to the end and interrupts
                    // none of them.
                    analysisExecutor.shutdown();
                }
            }
        }
    }

    private boolean handshake() throws IOException {
        // Unlike the commands of the session, the handshake carries no request id, so its length
        // is 0.
        out.writeInt(Command.GET_LIBRARY_VERSION.getId());
        out.writeInt(0);
        out.flush();
        int version;
        int level;
        try {
            // An answer that ends before all four ints counts as invalid, just like a wrong magic
            // value.
            if (in.readInt() != HANDSHAKE_MAGIC) {
                fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.INVALID_LIBRARY_VERSION_ANSWER, null));
                return false;
            }
            version = in.readInt();
            idSize = in.readInt();
            level = in.readInt();
        } catch (EOFException e) {
            fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.INVALID_LIBRARY_VERSION_ANSWER, null));
            return false;
        }
        // Only the exact version is accepted, neither older nor newer.
        if (version != PROTOCOL_VERSION) {
            fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.WRONG_LIBRARY_VERSION, null,
                "protocol version " + version));
            return false;
        }
        // The level is an ordinal, and the range check keeps the lookup below inside
        // JvmtiVersion.values().
        if ((idSize != 4 && idSize != 8) || level < 0 || level >= JvmtiVersion.values().length) {
            fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.INVALID_LIBRARY_VERSION_ANSWER, null));
            return false;
        }
        protocolVersion = version;
        agentInterface = JvmtiVersion.values()[level];
        // The streams switch to the agent's id size only after every check has passed.
        in.setIdSize(idSize);
        out.setIdSize(idSize);
        return true;
    }

    private void readNext() throws IOException {
        Command command = Command.fromId(in.readInt());
        ProfilingData response = readResponse(command, in);
        // Counted also for answers that readResponse took in itself.
        packetsReceived++;
        if (response != null) {
            // The answers taken in by readResponse were read there completely, so only the others
            // are read here.
            response.read(in, protocolVersion);
            response.setCommandType(command);
            // The context carries the request id that the answer was read with.
            response = handleResponse(response, new ResponseContext(command, response.getEventId()));
            if (response != null) {
                eventCount++;
                fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.DATA_AVAILABLE, response));
            }
        }
    }

    /**
     * Takes in the agent's answer to a command, or gives the data that it is read into.
     * @return the data to read the answer into and hand on, or null if the answer was taken in here
     */
    public ProfilingData readResponse(Command command, ResponseDataInput in) throws IOException {
        switch (command) {
            case GET_VM_STATE:
                // Skips the time stamp and the request id that begin every answer.
                in.readLong();
                in.readInt();
                vmState = VmState.fromId(in.readInt());
                return null;
            case GET_PROBE_DESCRIPTIONS:
                in.readLong();
                in.readInt();
                ProbeHandler.readDescriptors(in, this);
                return null;
            case SAVE_SNAPSHOT:
                // An answer with no pending saver is a protocol error, and the IOException ends
                // the connection as lost.
                SnapshotSaver saver = pendingSavers.poll();
                if (saver == null) {
                    throw new IOException("unexpected answer to " + command);
                }
                return saver;
            default:
                // With no processor yet, any such answer is unexpected.
                ProfilingData response = responseProcessor == null ? null : responseProcessor.createResponse(command);
                if (response == null) {
                    throw new IOException("unexpected answer to " + command);
                }
                return response;
        }
    }

    /**
     * Takes in the data that the agent answered with; the analysis of a heap dump completes it.
     * @return the data to hand on to the listener, or null
     */
    protected ProfilingData handleResponse(ProfilingData response, ResponseContext context) throws IOException {
        if (response instanceof ParameterData) {
            processParameterData((ParameterData) response);
        } else if (response instanceof TraceStatusMessage) {
            TraceStatusMessage status = (TraceStatusMessage) response;
            // A missing status counts as not recording.
            boolean active = status.getStatus() != null && status.getStatus().isActive();
            // The check uses the previous status before it is replaced, so only the change to
            // recording sets the start, and later active answers keep it.
            if (active && !isRecording()) {
                recordingStart = System.currentTimeMillis();
            }
            traceStatus = status;
        } else if (response instanceof LoadInfo) {
            loadInfo = (LoadInfo) response;
        } else if (response instanceof MonitorData) {
            monitorData = (MonitorData) response;
        } else if (response instanceof CallTraceMessage) {
            callTracer.setTraces((CallTraceMessage) response);
        }
        // Read once, because another thread may set the field to null between a check and the
        // call.
        AbstractHeapAnalyzer analyzer = heapAnalyzer;
        return analyzer == null ? response : analyzer.postProcess(response);
    }

    protected void processParameterData(ParameterData parameterData) {
    }

    /**
     * Sends a command without arguments; a failure is reported as {@link #sendCommand(Command,
     * AgentCommand, ConnectionListener)} reports it.
     */
    @Override
    public int sendCommand(Command command) {
        // The cast picks this overload. A Transferable null would pick the one that throws
        // IOException.
        return sendCommand(command, (AgentCommand) null, null);
    }

    @Override
    public int sendCommand(Command command, AgentCommand agentCommand) {
        return sendCommand(command, agentCommand, null);
    }

    /**
     * Sends a command with arguments in the agent's own layout.
     * @param errorCallback hears a failure to send as a {@link ConnectionEvent.Type#BACKGROUND_ERROR}
     *                      event, or null to only print it where errors are printed
     * @return the request id, or -1 if the command could not be sent
     */
    @Override
    public int sendCommand(Command command, AgentCommand agentCommand, ConnectionListener errorCallback) {
        // The id is used up even when sending fails, so ids can have gaps.
        int requestId = nextRequestId();
        try {
            send(command, wrap(agentCommand), requestId);
            return requestId;
        } catch (IOException e) {
            reportSendError(command, e, errorCallback);
            return -1;
        }
    }

    @Override
    public int sendCommandAsync(Command command) {
        return sendCommandAsync(command, null, null);
    }

    @Override
    public int sendCommandAsync(Command command, AgentCommand agentCommand) {
        return sendCommandAsync(command, agentCommand, null);
    }

    /**
     * Sends a command from another thread, in the order of the calls; a failure is reported as
     * {@link #sendCommand(Command, AgentCommand, ConnectionListener)} reports it.
     * @return the request id that the answer will have
     */
    @Override
    public int sendCommandAsync(Command command, AgentCommand agentCommand, ConnectionListener errorCallback) {
        // The command is wrapped here but written later on the sender thread, so it must not
        // change until then.
        return postCommand(command, wrap(agentCommand), errorCallback);
    }

    @Override
    public int post(Command command) {
        return postCommand(command, null, null);
    }

    @Override
    public int post(Command command, Transferable arguments) {
        return postCommand(command, arguments, null);
    }

    private int postCommand(final Command command, final Transferable arguments, final ConnectionListener errorCallback) {
        // The id is taken on the caller's thread, so ids follow the order of the calls, and the
        // single sender thread keeps that order on the wire.
        final int requestId = nextRequestId();
        synchronized (this) {
            if (sendExecutor == null) {
                sendExecutor = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "zendeno_Sender");
                    t.setDaemon(true);
                    return t;
                });
            }
        }
        // Counted before queuing, so getPendingCount never misses a queued command. The finally
        // block below takes it back off in every case.
        pendingCount.incrementAndGet();
        sendExecutor.execute(() -> {
            try {
                send(command, arguments, requestId);
            } catch (IOException e) {
                reportSendError(command, e, errorCallback);
            } finally {
                pendingCount.decrementAndGet();
            }
        });
        return requestId;
    }

    @Override
    public int send(Command command) {
        return send(command, null);
    }

    @Override
    public int send(Command command, Transferable arguments) {
        try {
            return sendCommand(command, arguments);
        } catch (IOException e) {
            reportSendError(command, e, null);
            return -1;
        }
    }

    @Override
    public int getPendingCount() {
        return pendingCount.get();
    }

    @Override
    public int getSentCount() {
        // Narrowed to int, so counts past Integer.MAX_VALUE wrap around.
        return (int) packetsSent;
    }

    @Override
    public long getTotalBytes() {
        return bytesSent + bytesReceived;
    }

    @Override
    public JvmtiVersion getAgentMode() {
        return agentInterface;
    }

    @Override
    public synchronized boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    @Override
    public void awaitTermination(boolean detach) throws InterruptedException, IOException {
        // KILL is sent only when not detaching and the connection is still up. Its IOException is
        // passed on.
        if (!detach && connected && !cancelled) {
            sendCommand(Command.KILL, (Transferable) null);
        }
        Thread t;
        synchronized (this) {
            t = thread;
        }
        // Not joined on the connection thread itself, which would then wait for itself forever.
        if (t != null && t != Thread.currentThread()) {
            t.join();
        }
    }

    @Override
    public void shutdown() {
        abort();
        closeHeapAnalysis();
    }

    @Override
    public boolean isAlive() {
        return connected;
    }

    @Override
    public boolean isConnectionAlive() {
        return connected && !cancelled;
    }

    @Override
    public boolean isLive() {
        return !isOffline();
    }

    @Override
    public boolean isDone() {
        return state == ConnectionState.INITIALIZED;
    }

    @Override
    public synchronized boolean isClosed() {
        // A thread that was never started does not count as closed unless the connection was
        // aborted.
        return cancelled || (thread != null && !thread.isAlive());
    }

    @Override
    public boolean isProfilingInProgress() {
        return isRecording();
    }

    @Override
    public boolean hasAllocationRecords() {
        return allocationTracking;
    }

    @Override
    public void refreshAll() {
        refresh();
    }

    @Override
    public long getUptime() {
        // 0 until the session is established.
        return establishedTime == 0 ? 0 : System.currentTimeMillis() - establishedTime;
    }

    @Override
    public Map<Long, ThreadInfo> getThreadInfos() {
        return threads;
    }

    @Override
    public SymbolData getConfigState() {
        SymbolData symbols = new SymbolData();
        symbols.getMethodMap().putAll(methodRegistry.getMethods());
        return symbols;
    }

    @Override
    public SnapshotData getSnapshotData() {
        // Adds the classes to the map on every call. Entries put there earlier stay even if the
        // registry no longer has them.
        for (ClassDescriptor klass : classRegistry.getClasses().values()) {
            snapshotData.getObjectMap().put(klass.getId(), klass);
        }
        return snapshotData;
    }

    @Override
    public MatchMode getMatchMode() {
        return MatchMode.NONE;
    }

    /**
     * Sends {@link Command#SET_CONNECTION_PARAMETERS} with a configuration that holds the session
     * (as the configuration file holds it: {@code <config><sessions><session …/>}); the revision is
     * the GUI's own count, which the agent is not told.
     */
    @Override
    public void applySettings(SessionConfig config, int revision) {
        // The revision is not passed on.
        send(Command.SET_CONNECTION_PARAMETERS, createParameters(config.getAgentConfig()));
    }

    /**
     * The parameters that set the agent up with a configuration; its triggers stay off.
     */
    protected ConnectionParameters createParameters(String config) {
        return new ConnectionParameters(config, false);
    }

    @Override
    public CallTracer getCallTracer() {
        return callTracer;
    }

    /**
     * No telemetry of the heap reaches the connection: its sizes are not known (0), and the views
     * are not limited in the heap size they ask for.
     */
    public long getUsedHeap() {
        return 0;
    }

    public long getMaxHeap() {
        return 0;
    }

    public long getCommittedSize() {
        return 0;
    }

    /**
     * Integer.MAX_VALUE stands for no limit.
     */
    public int getMaxHeapSize() {
        return Integer.MAX_VALUE;
    }

    /**
     * The connection keeps no call tree by key.
     */
    public List<CallTreeInfo.Entry> getCallTrees() {
        // Returns a new empty list on every call.
        return new ArrayList<CallTreeInfo.Entry>();
    }

    /**
     * No method's memory figures are recorded: the entry that stands for no method.
     */
    public MethodInfo getMethodInfo() {
        return EMPTY;
    }

    /**
     * A search of the methods the session knows.
     */
    public SymbolSearch getSearch() {
        return new SymbolSearch(getConfigState());
    }

    private static Transferable wrap(final AgentCommand agentCommand) {
        if (agentCommand == null) {
            return null;
        }
        return new Transferable() {
            @Override
            public void read(AgentInput input, int version) {
                // The wrapper is only ever written, and reading it throws.
                throw new UnsupportedOperationException();
            }

            @Override
            public void write(AgentOutput output, int version) throws IOException {
                // The output must also be an AgentDataWriter, or the cast throws
                // ClassCastException.
                agentCommand.write((AgentDataWriter) output, version);
            }
        };
    }

    private void reportSendError(Command command, IOException e, ConnectionListener errorCallback) {
        // The callback hears the failure directly, and the connection's listener does not.
        if (errorCallback != null) {
            errorCallback.onEvent(new ConnectionEvent(this, ConnectionEvent.Type.BACKGROUND_ERROR,
                new ErrorEvent("Could not send " + command, e, null)));
        } else if (printErrors) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a command to the agent, or, for a heap dump command that the session's heap analysis
     * answers, runs it there; the answer comes to the listener as
     * {@link ConnectionEvent.Type#DATA_AVAILABLE} data with the returned request id.
     * @param arguments the command's arguments, or null
     * @return the request id
     */
    public int sendCommand(Command command, Transferable arguments) throws IOException {
        int requestId = nextRequestId();
        send(command, arguments, requestId);
        return requestId;
    }

    private int nextRequestId() {
        // Taken under writeLock so that ids are unique across threads. The first id is 1.
        synchronized (writeLock) {
            return ++requestCount;
        }
    }

    private void send(Command command, Transferable arguments, int requestId) throws IOException {
        // Heap dump commands are recognized by the prefix of their enum name, so a command renamed
        // without it goes to the agent.
        AnalysisProvider analysis = command.name().startsWith("HEAP_DUMP") ? getHeapData() : null;
        // Arguments of any other type, such as a wrapped AgentCommand, reach the analysis as null.
        CommandArguments commandArguments = arguments instanceof CommandArguments ? (CommandArguments) arguments : null;
        // With an agent, the analysis takes only the commands it defers. Without one, it takes
        // every heap dump command. With no analysis, the agent gets the command.
        if (analysis != null && (analysis.isDeferred(command, commandArguments) || !hasAgent())) {
            executeInAnalysis(analysis, command, commandArguments, requestId);
            return;
        }
        // The payload is serialized before the lock is taken, which also gives the length that
        // precedes it.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ProtocolOutputStream payload = new ProtocolOutputStream(buffer);
        // Ids in the arguments are written in the agent's size.
        payload.setIdSize(idSize);
        payload.writeInt(requestId);
        if (arguments != null) {
            arguments.write(payload, protocolVersion);
        }
        payload.flush();
        synchronized (writeLock) {
            // Without streams or a connection, the command fails with an IOException for the
            // caller to report.
            if (out == null || !connected) {
                throw new IOException("not connected");
            }
            // The id, length and payload are written under one lock, so frames from different
            // threads never interleave.
            out.writeInt(command.getId());
            out.writeInt(buffer.size());
            buffer.writeTo(out);
            out.flush();
            packetsSent++;
        }
        // The flags follow what was sent after a successful write, not an answer from the agent.
        if (arguments instanceof BooleanRequest) {
            boolean enabled = ((BooleanRequest) arguments).isEnabled();
            switch (command) {
                case SET_RECORD_CPU:
                    cpuRecording = enabled;
                    break;
                case SET_RECORD_ALLOC:
                    allocationTracking = enabled;
                    break;
                case SET_RECORD_MONITORS:
                    monitorRecording = enabled;
                    break;
                default:
            }
        }
    }

    /**
     * Asks the agent to save its data as a snapshot file; the answer writes the file, with the
     * session's own section (a heap dump goes beside it through the {@link DumpWriter}), and comes
     * to the listener as a {@link SnapshotSaver}, whose status tells whether the file was written.
     * @param sessionHandler what writes the session's section of the snapshot
     * @return whether the request was sent
     */
    @Override
    public boolean saveSnapshot(File file, SessionHandler sessionHandler) {
        SnapshotSaver saver = new SnapshotSaver(this, file, sessionHandler, null);
        try {
            synchronized (writeLock) {
                // The saver is added and the command sent under the same lock, so the queue order
                // is the order in which the requests reach the agent. The lock is reentrant, so
                // sendCommand can take it again.
                pendingSavers.add(saver);
                sendCommand(Command.SAVE_SNAPSHOT, (Transferable) null);
            }
            return true;
        } catch (IOException e) {
            // Removed so that a later answer is not matched to this saver.
            pendingSavers.remove(saver);
            if (printErrors) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Sends a command from a thread that does not wait for the sending; a failure shows as the
     * loss of the connection. While the session is suspended, nothing is sent.
     */
    public void queueCommand(Command command) {
        // While suspended, the command is dropped, not held for later.
        if (suspended) {
            return;
        }
        try {
            sendCommand(command, (Transferable) null);
        } catch (IOException e) {
            // The failure goes no further than the printed trace.
            if (printErrors) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether an agent answers the commands that the heap dump analysis does not take later; a
     * session without one has its analysis answer them all.
     */
    protected boolean hasAgent() {
        return true;
    }

    private void executeInAnalysis(final AnalysisProvider analysis, final Command command,
        final CommandArguments arguments, final int requestId) {
        synchronized (this) {
            // A single thread, so analysis commands run one at a time in the order they were sent.
            if (analysisExecutor == null) {
                analysisExecutor = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "zendeno_HeapAnalysis");
                    t.setDaemon(true);
                    return t;
                });
            }
        }
        analysisExecutor.execute(() -> {
            try {
                ProfilingData response = analysis.execute(command, arguments);
                if (response != null) {
                    response.setCommandType(command);
                    // The answer carries the request id, so the listener can match it to its
                    // request.
                    response.setEventId(requestId);
                    fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.DATA_AVAILABLE, response));
                }
            } catch (IOException | RuntimeException e) {
                // The failure arrives as a background error, and the connection goes on.
                reportError(e, command.name());
            }
        });
    }

    /**
     * Ends the connection; its thread stops without reporting the end.
     */
    @Override
    public void abort() {
        // Set first, so the connection thread does not report the end as a lost connection.
        cancelled = true;
        disconnect();
        Thread t;
        synchronized (this) {
            t = thread;
        }
        if (t != null) {
            // Wakes the thread wherever it waits interruptibly.
            t.interrupt();
        }
    }

    protected void fireEvent(ConnectionEvent event) {
        if (event.getType() == ConnectionEvent.Type.CONNECTION_ESTABLISHED) {
            // Only the first establishment sets the time, so a repeated event does not reset the
            // uptime.
            if (state != ConnectionState.INITIALIZED) {
                establishedTime = System.currentTimeMillis();
            }
            // Set before the listener hears the event, so isReady is already true for it.
            state = ConnectionState.INITIALIZED;
        }
        if (Debug.enabled) {
            System.err.println("connection: " + event);
        }
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    /**
     * @param count the request that the work answers
     */
    protected void fireProgress(ProgressType type, int value, int count, String message) {
        fireEvent(new ConnectionEvent(this, type, value, count, message));
    }

    /**
     * Reports the progress of a phase of the heap dump analysis, in percent; a value is passed on
     * when the phase or the percentage changes.
     * @param warning a text shown with the progress, or null
     */
    public synchronized void showProgress(ProgressType type, int value, String warning) {
        pendingProgress = new ProgressEvent(type, warning, value);
        // Values 10, 10, 11 pass on the first 10 and the 11, while the second 10 waits for
        // flushProgress. A change of the warning alone passes nothing on.
        if (reportedProgress == null || reportedProgress.getType() != type || reportedProgress.getValue() != value) {
            flushProgress();
        }
    }

    /**
     * Passes on the last progress if it was not passed on yet.
     */
    public synchronized void flushProgress() {
        if (pendingProgress != null) {
            // The count is the request that the heap dump answers, so the progress reaches the
            // view of that request.
            fireProgress(pendingProgress.getType(), pendingProgress.getValue(), heapDumpEventId, pendingProgress.getLabel());
            reportedProgress = pendingProgress;
        }
        pendingProgress = null;
    }

    /**
     * Reports an error of work that goes on in the background, such as the analysis of a heap dump.
     * @param phase what the work was doing
     */
    public void reportError(Throwable error, String phase) {
        if (printErrors) {
            System.err.println("error while " + phase);
            error.printStackTrace();
        }
        // Every error gets the heap dump analysis label, whatever the phase.
        fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.BACKGROUND_ERROR,
            new ErrorEvent("Error in the heap dump analysis: " + phase, error, analysisFile)));
    }

    /**
     * A new heap dump is analyzed: the analysis of the one before ends.
     */
    protected void beginHeapDumpAnalysis() {
        failedHeapDumpFile = null;
        closeHeapAnalysis();
    }

    /**
     * Closes the analysis of the session's heap dump, once it has been stored.
     */
    protected void closeHeapAnalysis() {
        AbstractHeapAnalyzer previous = heapAnalyzer;
        // Cleared before closing, so other threads see no analysis while it closes. A failure to
        // close is only printed.
        heapAnalyzer = null;
        if (previous != null) {
            try {
                previous.close();
            } catch (IOException e) {
                if (printErrors) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The request that the heap dump being analyzed answers, which its progress belongs to.
     */
    protected void setHeapDumpEventId(int eventId) {
        heapDumpEventId = eventId;
    }

    public void setHeapAnalyzer(AbstractHeapAnalyzer heapAnalyzer) {
        this.heapAnalyzer = heapAnalyzer;
    }

    /**
     * The analysis of the session's heap dump, or null.
     */
    protected AnalysisProvider getHeapData() {
        return heapAnalyzer;
    }

    /**
     * The stored analysis that the session's heap dump is read from, or null.
     */
    public void setAnalysisFile(File analysisFile) {
        this.analysisFile = analysisFile;
    }

    public AnalysisOptions getAnalysisOptions() {
        return analysisOptions;
    }

    /**
     * @param retry whether to ask the agent for its probes if it is not known yet
     * @return the probe, or null if it is not known
     */
    protected ProbeDescriptor getProbe(int probeId, boolean retry) {
        ProbeDescriptor probe = probes.get(probeId);
        // The probe arrives only with a later answer, so this call still returns null.
        if (probe == null && retry && connected) {
            queueCommand(Command.GET_PROBE_DESCRIPTIONS);
        }
        return probe;
    }

    /**
     * Makes a probe known to the session, as the agent or a loaded snapshot describes it.
     */
    public void addProbeDescriptor(ProbeDescriptor probe) {
        probes.put(probe.getId(), probe);
    }

    @Override
    public ProbeDescriptor getProbeDescriptor(int probeId) {
        return getProbe(probeId, true);
    }

    public ClassRegistry getClassRegistry() {
        return classRegistry;
    }

    public MethodRegistry getMethodRegistry() {
        return methodRegistry;
    }

    /**
     * The threads by their serial number.
     */
    public Map<Long, ThreadInfo> getThreads() {
        return threads;
    }

    public boolean isOffline() {
        // Offline either by the constructor or by having a snapshot file.
        return offline || getSnapshotFile() != null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * The state of the profiled JVM, as the agent last answered.
     */
    public VmState getVmState() {
        return vmState;
    }

    public JvmtiVersion getAgentInterface() {
        return agentInterface;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Connects the streams to the agent.
     */
    protected void setStreams(DataOutputStream out, InputStream in) {
        this.out = new ProtocolOutputStream(new BufferedOutputStream(new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                // Inside the anonymous class, this.out is the FilterOutputStream's own stream, not
                // the connection's out field.
                this.out.write(b);
                // The counting sits below the buffer, so bytes count only when the buffer passes
                // them on.
                bytesSent++;
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Forwarded in one call, since FilterOutputStream would otherwise write the array
                // byte by byte.
                this.out.write(b, off, len);
                bytesSent += len;
            }
        }));
        this.in = new AgentInputStream(new BufferedInputStream(new FilterInputStream(in) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                // The -1 returned at the end of the stream is not counted.
                if (b >= 0) {
                    bytesReceived++;
                }
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int count = super.read(b, off, len);
                // The -1 at the end of the stream and a count of 0 add nothing.
                if (count > 0) {
                    bytesReceived += count;
                }
                return count;
            }
        }), idSize);
    }

    protected void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Connects to the agent and sets the streams.
     * @return whether the connection is there; a failure is reported by the subclass
     */
    protected boolean connect() {
        // The base connects nowhere, so its run returns at once.
        return false;
    }

    /**
     * Ends the session. A connection to an agent closes its streams (its thread then ends as the
     * connection is lost); a session of its own closes the analysis of its heap dump once it is
     * stored.
     */
    @Override
    public void disconnect() {
        closeHeapAnalysis();
    }

    /**
     * Exchanges what the session needs before it is set up.
     * @return false to give up the connection
     */
    protected boolean fetchLoadInfo(AgentDataOutput out, AgentDataInput in) throws IOException {
        return true;
    }

    /**
     * Sets up the session after the handshake.
     * @return true if the session is established now, false if an answer of the agent establishes
     * it
     */
    protected boolean initialize() throws IOException {
        return true;
    }

    protected ResponseProcessor createResponseProcessor() {
        // This processor knows no command, so an answer that readResponse does not take in itself
        // ends the connection.
        return command -> null;
    }

    public int getPort() {
        return -1;
    }

    /**
     * The file that the session's data is read from, or null for a running JVM.
     */
    public File getSnapshotFile() {
        return null;
    }

    protected boolean isLocalConnection() {
        return true;
    }

    public boolean isLocalPortBindingAllowed() {
        return true;
    }

    @Override
    public boolean matchesFile(File file, SnapshotInfo snapshotInfo) {
        // A null file never matches, and snapshotInfo is not looked at.
        return file != null && file.equals(getSnapshotFile());
    }

    /**
     * Whether the session is set up.
     */
    @Override
    public boolean isReady() {
        return state == ConnectionState.INITIALIZED;
    }

    /**
     * Whether the agent records, as it last answered {@link Command#GET_STATE}.
     */
    @Override
    public boolean isRecording() {
        TraceStatusMessage status = traceStatus;
        return status != null && status.getStatus() != null && status.getStatus().isActive();
    }

    /**
     * Whether the agent follows a recording of the call tracer, as it last answered.
     */
    @Override
    public boolean isTracing() {
        TraceStatusMessage status = traceStatus;
        return status != null && status.getTraceStatus() != null && status.getTraceStatus().isActive();
    }

    @Override
    public boolean isHeapDumpAvailable() {
        return heapAnalyzer != null;
    }

    /**
     * Whether the session asks the agent for data: it is connected and not suspended.
     */
    @Override
    public boolean isSampling() {
        return connected && !suspended;
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }

    /**
     * While the session is suspended, the commands that it sends of its own accord (such as the
     * polling of the VM state) are not sent.
     */
    @Override
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    public void pause() {
        setSuspended(true);
    }

    /**
     * Asks the agent for its recording state.
     */
    @Override
    public void refresh() {
        queueCommand(Command.GET_STATE);
    }

    /**
     * Waits until the commands sent from other threads have been sent.
     */
    @Override
    public void flush() {
        ExecutorService executor;
        synchronized (this) {
            executor = sendExecutor;
        }
        if (executor != null) {
            try {
                // The empty task runs after every task queued before it on the single thread, so
                // once it is done those have been sent. This waits without a time limit.
                executor.submit(() -> { }).get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (java.util.concurrent.ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Whether CPU data is recorded, as the session last switched it.
     */
    @Override
    public boolean isCpuRecording() {
        return cpuRecording;
    }

    @Override
    public boolean isAllocationTracking() {
        return allocationTracking;
    }

    @Override
    public boolean isMonitorRecording() {
        return monitorRecording;
    }

    /**
     * The seconds that the agent has been recording, 0 while it does not record.
     */
    @Override
    public int getRecordingTime() {
        // 12,999 ms after the start gives 12 seconds, because the division truncates.
        return isRecording() ? (int) ((System.currentTimeMillis() - recordingStart) / 1000) : 0;
    }

    @Override
    public Statistics getStatistics() {
        return new Statistics(bytesSent, bytesReceived, packetsSent, packetsReceived);
    }

    @Override
    public void resetStatistics() {
        bytesSent = 0;
        bytesReceived = 0;
        packetsSent = 0;
        packetsReceived = 0;
    }

    @Override
    public long getBytesSent() {
        return bytesSent;
    }

    @Override
    public long getBytesReceived() {
        return bytesReceived;
    }

    @Override
    public long getPacketsSent() {
        return packetsSent;
    }

    @Override
    public long getPacketsReceived() {
        return packetsReceived;
    }

    /**
     * The size of the session's data: of its snapshot file, or what it has received of the agent.
     */
    @Override
    public long getDataSize() {
        File file = getSnapshotFile();
        // File.length gives 0 for a file that does not exist.
        return file != null ? file.length() : bytesReceived;
    }

    @Override
    public FilterSettings getFilterSettings() {
        return filterSettings;
    }

    /**
     * What the agent last reported of the profiled JVM, or null.
     */
    @Override
    public LoadInfo getLoadInfo() {
        return loadInfo;
    }

    /**
     * The monitor data that the agent last sent, or null.
     */
    @Override
    public MonitorData getMonitorData() {
        return monitorData;
    }

    /**
     * The names of the threads by their serial number.
     */
    @Override
    public Map<Integer, String> getThreadNames() {
        Map<Integer, String> names = new HashMap<Integer, String>();
        for (Map.Entry<Long, ThreadInfo> entry : threads.entrySet()) {
            // intValue keeps the low 32 bits of the serial number, so keys that agree in them
            // share one entry, holding the last one put.
            names.put(entry.getKey().intValue(), entry.getValue().getThreadName());
        }
        return names;
    }

    @Override
    public int getThreadCount() {
        return threads.size();
    }

    @Override
    public Map<Long, ThreadInfo> getObjectMap() {
        return threads;
    }

    /**
     * The probes that the session knows payload descriptions of, by name.
     */
    @Override
    public Map<String, Probe> getProbes() {
        Map<String, Probe> byName = new HashMap<String, Probe>();
        for (ProbeDescriptor descriptor : probes.values()) {
            // Probes with the same name share one entry.
            byName.put(descriptor.getName(), new Probe(descriptor.getName()));
        }
        return byName;
    }

    @Override
    public ProbeData getProbeData() {
        return new ProbeData(probes.values());
    }

    @Override
    public File getFile() {
        return getSnapshotFile();
    }

    @Override
    public ConnectionState getSettings() {
        return state;
    }

    @Override
    public List<ProfileEntries.ProfileEntry> getSnapshots() {
        return snapshots;
    }

    @Override
    public List<ProfileEntries.ProfileEntry> getPayloads() {
        return payloads;
    }

    @Override
    public List<ProfileEntries.ProfileEntry> getProbeEvents() {
        return probeEvents;
    }

    @Override
    public void setSnapshots(List<ProfileEntries.ProfileEntry> snapshots) {
        this.snapshots = snapshots;
    }

    @Override
    public void setPayloads(List<ProfileEntries.ProfileEntry> payloads) {
        this.payloads = payloads;
    }

    @Override
    public void setProbeEvents(List<ProfileEntries.ProfileEntry> probeEvents) {
        this.probeEvents = probeEvents;
    }

    @Override
    public ProfileInfo getProfileInfo() {
        return new ProfileInfo(loadInfo, getSnapshotFile());
    }

    /**
     * The count of the answers that have gone to the listener.
     */
    @Override
    public int getEventCount() {
        return eventCount;
    }

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(protocolVersion, agentInterface);
    }

    @Override
    public int getIdSize() {
        return idSize;
    }

    /**
     * Writes what the session holds of a heap dump beside a snapshot that is saved.
     */
    public interface DumpWriter {
        void saveTo(File file) throws IOException;

        File getOutputFile();
    }

    /**
     * The classes of the profiled JVM by id.
     */
    public static class ClassRegistry {
        private final LongMap<ClassDescriptor> classes = new LongHashMap<ClassDescriptor>();

        public LongMap<ClassDescriptor> getClasses() {
            return classes;
        }
    }

    /**
     * The methods of the profiled JVM by id.
     */
    public static class MethodRegistry {
        private final Map<Long, MethodInfo> methods = new HashMap<Long, MethodInfo>();

        public Map<Long, MethodInfo> getMethods() {
            return methods;
        }
    }
}
