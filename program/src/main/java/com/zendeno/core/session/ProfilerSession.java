package com.zendeno.core.session;

import com.zendeno.agent.io.Transferable;
import com.zendeno.agent.protocol.AgentCommand;
import com.zendeno.agent.probe.Probe;
import com.zendeno.agent.probe.ProbeBase;
import com.zendeno.core.data.Probing;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.core.snapshot.Statistics;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.model.VersionInfo;
import com.zendeno.core.comm.ConnectionState;
import com.zendeno.core.comm.event.ConnectionListener;
import com.zendeno.core.snapshot.ProbeData;
import com.zendeno.session.filter.FilterSettings;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.core.snapshot.MonitorData;
import com.zendeno.core.session.snapshot.ProfileEntries;
import com.zendeno.core.snapshot.ProfileInfo;
import com.zendeno.core.comm.data.SymbolData;
import com.zendeno.core.model.MatchMode;
import com.zendeno.core.snapshot.SnapshotData;
import com.zendeno.session.SessionConfig;

import java.io.File;
import java.io.IOException;
import com.zendeno.core.comm.data.CallTreeInfo;
import com.zendeno.core.comm.data.SymbolSearch;
import com.zendeno.core.model.MethodInfo;
import java.util.List;
import java.util.Map;

/**
 * A profiling session, either connected to an agent or opened from a snapshot file.
 */
public interface ProfilerSession extends ProbeBase, Probing {
    
    /**
     * Read once, when the interface is initialised. Boolean.getBoolean is true only if the system
     * property equals "true", ignoring case. Setting the property after that has no effect. As an
     * interface field it is implicitly public, static and final.
     */
    boolean DEBUG_COMM = Boolean.getBoolean("zendeno.commDebug");

    boolean matchesFile(File fullHeapDumpFile, SnapshotInfo snapshotInfo);

    boolean isReady();

    boolean isRecording();

    boolean isHeapDumpAvailable();

    boolean isConnected();

    boolean isSampling();

    boolean isSuspended();

    void disconnect();

    void setSuspended(boolean async) throws IOException, InterruptedException;
    
    void refresh();

    boolean isAllocationTracking();

    Statistics getStatistics();

    /** Starts the figures of {@link #getStatistics()} anew. */
    void resetStatistics();

    VmState getVmState();

    FilterSettings getFilterSettings();

    LoadInfo getLoadInfo();

    boolean isCpuRecording();

    boolean isMonitorRecording();

    int getRecordingTime();

    MonitorData getMonitorData();

    long getBytesSent();

    long getBytesReceived();

    long getPacketsSent();

    long getPacketsReceived();

    long getDataSize();

    /**
     * Thread names are keyed by Integer, while getObjectMap below is keyed by Long.
     */
    Map<Integer, String> getThreadNames();

    int getProtocolVersion();

    Map<String, Probe> getProbes();

    /**
     * Sends a command to the agent, without a command object.
     */
    int sendCommand(Command command);

    /**
     * Sends a command to the agent.
     */
    int sendCommand(Command command, AgentCommand agentCommand);

    /**
     * Sends a command to the agent, with a given error callback.
     */
    int sendCommand(Command command, AgentCommand agentCommand, ConnectionListener errorCallback);

    /**
     * Sends a command to the agent asynchronously.
     */
    int sendCommandAsync(Command command);

    /**
     * @see #sendCommandAsync(Command)
     */
    int sendCommandAsync(Command command, AgentCommand agentCommand);

    /**
     * @see #sendCommandAsync(Command)
     */
    int sendCommandAsync(Command command, AgentCommand agentCommand, ConnectionListener errorCallback);

    /**
     * Declared separately from the sendCommand overloads, so callers that need earlier commands
     * pushed out invoke it explicitly.
     */
    void flush();

    File getFile();

    ConnectionState getSettings();

    void pause();

    List<ProfileEntries.ProfileEntry> getSnapshots();

    List<ProfileEntries.ProfileEntry> getPayloads();

    List<ProfileEntries.ProfileEntry> getProbeEvents();

    void setSnapshots(List<ProfileEntries.ProfileEntry> snapshots);

    void setPayloads(List<ProfileEntries.ProfileEntry> payloads);

    void setProbeEvents(List<ProfileEntries.ProfileEntry> probeEvents);

    ProbeData getProbeData();

    boolean isTracing();

    int getThreadCount();

    ProfileInfo getProfileInfo();

    int getEventCount();

    VersionInfo getVersionInfo();

    int getIdSize();

    Map<Long, ThreadInfo> getObjectMap();

    /**
     * Starts the session.
     */
    void start();

    /**
     * Begins the session: a session that first prepares its data (the analysis of a snapshot
     * file) starts once that is done, any other at once.
     */
    void launch();

    /**
     * Ends the session; it reports no more.
     */
    void abort();

    /**
     * Sends a command without arguments.
     * @return the request id, or -1 if the command could not be sent
     */
    int send(Command command);

    /**
     * Sends a command with its arguments, or null.
     * @return the request id, or -1 if the command could not be sent
     */
    int send(Command command, Transferable arguments);

    /**
     * Sends a command from another thread, in the order of the calls.
     * @return the request id that the answer will have
     */
    int post(Command command);

    /**
     * @see #post(Command)
     */
    int post(Command command, Transferable arguments);

    /**
     * The commands posted and not sent yet.
     */
    int getPendingCount();

    /**
     * The commands sent.
     */
    int getSentCount();

    /**
     * The bytes sent and received.
     */
    long getTotalBytes();

    int getPort();

    ConnectionState getState();

    JvmtiVersion getAgentMode();

    boolean saveSnapshot(File file, SessionHandler sessionHandler);

    /**
     * Whether the session's thread runs.
     */
    boolean isRunning();

    /**
     * Waits until the session's thread has ended.
     * @param detach whether the profiled JVM is left running; otherwise a session that is still
     *               connected has the agent stop it first
     */
    void awaitTermination(boolean detach) throws InterruptedException, IOException;

    /**
     * Ends the session and closes what it holds.
     */
    void shutdown();

    /**
     * Whether the session talks to an agent now.
     */
    boolean isAlive();

    /**
     * Whether the session is connected and was not ended.
     */
    boolean isConnectionAlive();

    /**
     * Whether the session has a running JVM rather than a file.
     */
    boolean isLive();

    /**
     * Whether the session has been set up.
     */
    boolean isDone();

    /**
     * Whether the session was ended or its connection has ended.
     */
    boolean isClosed();

    boolean isProfilingInProgress();

    boolean hasAllocationRecords();

    /**
     * Asks the agent again for what the session shows of its state.
     */
    void refreshAll();

    /**
     * The milliseconds since the session was set up (the profiled JVM's time as the views count it); 0 before.
     */
    long getUptime();

    Map<Long, ThreadInfo> getThreadInfos();

    /**
     * The symbols that the views resolve ids with: the methods that the session knows, by id.
     */
    SymbolData getConfigState();

    /**
     * The data set that the session hands to the main panel: the classes that the session knows
     * (those of its heap dump's analysis), by id, in the object map.
     */
    SnapshotData getSnapshotData();

    /**
     * How the session's filter rules are matched.
     */
    MatchMode getMatchMode();

    /**
     * Sends the session's settings to the agent, which sets itself up with them anew and answers
     * as when the session was set up ({@code PARAMETERS_SET} for a licensed agent).
     * @param revision the count of the settings that the GUI has applied
     */
    void applySettings(SessionConfig config, int revision);

    /**
     * The call tracer's recording that the session holds.
     */
    CallTracer getCallTracer();

    /**
     * The JVM's heap: bytes used, the maximum and committed, 0 when not known; the largest heap
     * size the views may ask for.
     */
    long getUsedHeap();

    long getMaxHeap();

    long getCommittedSize();

    int getMaxHeapSize();

    /**
     * The session's call trees, by the keys the views know them under.
     */
    List<CallTreeInfo.Entry> getCallTrees();

    /**
     * The method whose memory figures the session shows.
     */
    MethodInfo getMethodInfo();

    /**
     * A search of the session's symbols.
     */
    SymbolSearch getSearch();

}
