package com.zendeno.frontend;

import com.welneria.framework.util.NetworkPaths;
import com.welneria.framework.util.TextUtils;
import com.welneria.framework.util.SystemInfo;
import com.welneria.framework.gui.ProgressDialog;
import com.welneria.framework.gui.WaitRunner;
import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.commandlink.CommandLink;
import com.welneria.framework.gui.commandlink.CommandLinkModel;
import com.welneria.framework.net.ProxySocketFactory;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.agent.mbean.comm.MBeanAttributeRequest;
import com.zendeno.agent.mbean.comm.MBeanOperationRequest;
import com.zendeno.agent.probe.Probe;
import com.zendeno.agent.sampler.MBeanTelemetries;
import com.zendeno.agent.sampler.ScriptTelemetryList;
import com.zendeno.agent.util.FileUtil;
import com.zendeno.attach.JvmProcess;
import com.zendeno.elevation.Elevation;
import com.zendeno.common.Platform;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionSettings;
import com.zendeno.session.messages.MessageId;
import com.zendeno.session.settings.MonitorRecordingSettings;
import com.zendeno.session.telemetry.MBeanTelemetry;
import com.zendeno.session.telemetry.ScriptTelemetry;
import com.zendeno.session.telemetry.TelemetryEntry;
import com.zendeno.session.telemetry.TelemetryGroup;
import com.zendeno.session.types.AttachMode;
import com.zendeno.session.types.ConnectionType;
import com.zendeno.session.types.SessionType;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.core.session.Command;
import com.zendeno.core.heap.progress.ProgressUpdate;
import com.zendeno.core.session.SessionFactory;
import com.zendeno.core.session.ProfilerSession;
import com.zendeno.core.session.VmState;
import com.zendeno.core.comm.PortProvider;
import com.zendeno.core.session.FileFormat;
import com.zendeno.core.comm.ConnectionState;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.connection.ZendeNoConnection;
import com.zendeno.core.comm.data.CallTreeInfo;
import com.zendeno.core.command.response.ClassesResult;
import com.zendeno.core.comm.data.SymbolData;
import com.zendeno.core.comm.data.ErrorEvent;
import com.zendeno.core.comm.data.ExecutionSitesData;
import com.zendeno.core.comm.data.HprofSaveResult;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.comm.data.ProbeEvent;
import com.zendeno.core.comm.data.QuickInfoData;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.comm.data.SaveStatus;
import com.zendeno.core.snapshot.SingleItemResult;
import com.zendeno.core.snapshot.SnapshotData;
import com.zendeno.core.snapshot.SnapshotSaver;
import com.zendeno.core.comm.data.StringMapResult;
import com.zendeno.core.snapshot.StringDataResult;
import com.zendeno.core.snapshot.TimestampedData;
import com.zendeno.core.comm.data.cache.LookupCache;
import com.zendeno.core.comm.event.BackgroundListener;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.core.comm.event.ConnectionListener;
import com.zendeno.core.comm.event.LoadInfoHandler;
import com.zendeno.core.comm.params.ConnectionParameters;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.comm.event.ProgressHint;
import com.zendeno.core.comm.event.ProgressNotification;
import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.session.mbean.MBeanDataRequest;
import com.zendeno.core.session.mbean.MBeanDomainsRequest;
import com.zendeno.core.protocol.heap.GroupingOptions;
import com.zendeno.core.comm.request.AllocationHotspotUpdateRequest;
import com.zendeno.core.protocol.request.AllocationRequest;
import com.zendeno.core.comm.request.BooleanRequest;
import com.zendeno.core.comm.request.ConfigEvent;
import com.zendeno.core.comm.request.ControlObjectTagRequest;
import com.zendeno.core.comm.request.ExecutionSitesRequest;
import com.zendeno.core.comm.request.SiteInvocationsRequest;
import com.zendeno.core.comm.request.ExpandAllocationHotspotRequest;
import com.zendeno.core.comm.request.ExpandNodeRequest;
import com.zendeno.core.comm.request.HeapUsageRequest;
import com.zendeno.core.comm.request.HotspotTreeRequest;
import com.zendeno.core.comm.request.HprofDumpRequest;
import com.zendeno.core.comm.requests.InvocationTreeRequest;
import com.zendeno.core.comm.graph.CallGraphRequest;
import com.zendeno.core.comm.request.MonitorRequest;
import com.zendeno.core.protocol.requests.MonitorStatisticsRequest;
import com.zendeno.core.comm.request.MonitorTagRequest;
import com.zendeno.core.protocol.request.PayloadRequest;
import com.zendeno.core.comm.protocol.ProbeHotSpotRequest;
import com.zendeno.core.protocol.requests.TreeRequest;
import com.zendeno.core.comm.request.ProbeEventRequest;
import com.zendeno.core.comm.request.ProbeRecordingRequest;
import com.zendeno.core.protocol.commands.TrackingCommand;
import com.zendeno.core.comm.request.RecordingRequest;
import com.zendeno.core.comm.request.ThreadDumpRequest;
import com.zendeno.core.comm.request.TraceRecordRequest;
import com.zendeno.core.comm.request.TriggerGroupsRequest;
import com.zendeno.core.comm.request.ViewFilterRequest;
import com.zendeno.core.comm.request.heap.HeapAllocationHotspotsRequest;
import com.zendeno.core.comm.request.heap.HeapAllocationsRequest;
import com.zendeno.core.command.request.heap.ClassesRequest;
import com.zendeno.core.comm.request.heap.HeapDumpRequest;
import com.zendeno.core.comm.request.heap.HeapItemRequest;
import com.zendeno.core.comm.request.heap.IncomingReferencesRequest;
import com.zendeno.core.command.request.heap.SingleIdRequest;
import com.zendeno.core.comm.request.heap.OutgoingReferencesRequest;
import com.zendeno.core.command.request.heap.PathBetweenRequest;
import com.zendeno.core.command.request.heap.PathToRootRequest;
import com.zendeno.core.command.request.heap.ReferencesRequest;
import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.core.command.request.heap.IdSetRequest;
import com.zendeno.core.heap.references.query.ReferenceRequest;
import com.zendeno.core.comm.request.heap.ToStringRequest;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.model.ClassStats;
import com.zendeno.core.model.CommandType;
import com.zendeno.core.model.EntryKey;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapItemOptions;
import com.zendeno.core.model.MatchMode;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.deobfuscation.DeobfuscationSettings;
import com.zendeno.core.session.ProfilerContext;
import com.zendeno.core.session.ProfilingState;
import com.zendeno.core.util.collections.maps.LongHashMap;
import com.zendeno.core.util.collections.maps.LongMap;
import com.zendeno.frontend.actions.RunGarbageCollectorAction;
import com.zendeno.frontend.actions.SaveSnapshotAction;
import com.zendeno.frontend.actions.ToggleSessionAction;
import com.zendeno.frontend.startcenter.AttachType;
import com.zendeno.frontend.attach.AttachDialog;
import com.zendeno.frontend.console.ConsoleView;
import com.zendeno.frontend.ide.integration.IdeCommunicator;
import com.zendeno.frontend.search.filter.FilterOptions;
import com.zendeno.frontend.tunnel.SshTunnel;
import com.zendeno.frontend.j.LiveMemoryView;
import com.zendeno.frontend.j.MBeansView;
import com.zendeno.frontend.j.CliOptions;
import com.zendeno.frontend.j.HeapWalkerView;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.j.TracerContext;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.common.FilterContextMenu;
import com.zendeno.integrations.protocol.AbstractProfilingRequest;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.SocketFactory;
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Three roles in one object: as ConnectionListener it receives every event of dataSession; as
 * MessageListener it is registered in the constructor for ConfigEvent and ProbeEvent answers; and
 * it is passed as the context to SessionFactory when a session is opened or connected.
 */
public class SessionController implements ConnectionListener, MessageListener, ProfilerContext
{
    /**
     * Delay before the first run of the monitor, sampling and telemetry timers; after that each
     * timer repeats at its configured interval.
     */
    private static final int INITIAL_DELAY_MS = 2000;
    /**
     * Instances per step of sampleDivisor in handleStatsResponse: with 350,000 instances in a
     * class list the divisor becomes 3, so heavy probes run on every third sampling tick.
     */
    private static final int OBJECTS_PER_LEVEL = 1000*100;
    /**
     * Dialog text used both when a snapshot is opened and when a progress event arrives without a
     * progress type.
     */
    private static final String EXTRACTING_MESSAGE = "Extracting snapshot ...";

    /**
     * dataSession stays null until a snapshot is loaded or a connection is created, which is why
     * many getters below return a default when it is null.
     */
    public SessionController(FrontendWindow frame)
    {
        this.frame = frame;
        localLauncher = new ProcessLauncher(frame);
        remoteLauncher = new ExternalCommandRunner(frame);
        // The set is synchronized for single calls, but iteration in checkProbeTrigger still locks
        // it by hand, and so do the add and remove methods.
        stateListeners = Collections.synchronizedSet(new HashSet<TraceAware>());
        // Plain HashMap from answer class to its listener entries; every access goes through
        // synchronized (messageListeners).
        messageListeners = new HashMap<Class<? extends ProfilingData>, List<ListenerEntry>>();
        // One-shot callbacks keyed by the id that dataSession.send returned; dispatchResponse
        // removes an entry when its answer arrives, so each callback is told once.
        pendingCallbacks = new HashMap<Integer, MessageListener>();
        backgroundListeners = new HashSet<BackgroundListener>();
        stringFetcher = new StringFetcher();
        batchStringFetcher = new StringBatchFetcher();
        // These two registrations make onMessage see configuration and probe event answers, which
        // it uses to check remote settings and update the section model.
        addMessageListener(ConfigEvent.class, this);
        addMessageListener(ProbeEvent.class, this);
    }
    
    public FrontendWindow getMainFrame()
    {
        return frame;
    }

    /** The profiling settings of the session, as an export of its settings carries them. */
    public SessionSettings getProfilingSettings()
    {
        return frame.getSessionConfig().getProfilingSettings();
    }

    /** The label that values taken now are kept under; the session sets none, so it is null. */
    public LabelSource getLabelSource()
    {
        // Each call makes a new source whose getCurrentLabelId returns null.
        return () -> null;
    }

    /** Gives the id of the session's current label. */
    public interface LabelSource
    {
        Long getCurrentLabelId();
    }

    /**
     * While a progress dialog is on screen the task waits in deferredTasks; closeProgressDialog
     * runs it on the event thread after hiding the dialog. Without a visible dialog it goes
     * straight to the event thread.
     */
    public void queueRunnable(Runnable runnable)
    {
        if (progressDialog != null && progressDialog.isVisible()) {
            deferredTasks.add(runnable);
        } else {
            FrontendUi.runOnEventThread(runnable);
        }
    }
    
    public void setAttachableJvm(JvmProcess selection)
    {
        attachableJvm = selection;
    }
    
    public boolean isConnected()
    {
        return connected;
    }

    public boolean isSnapshotMode()
    {
        return snapshotMode;
    }
    
    public boolean isProfilingActive()
    {
        return isSnapshotMode() && connectionState.isActive();
    }
    
    public boolean isSnapshotActive()
    {
        // sessionKind is only set by loadSnapshot, so a live session gives false here.
        return sessionKind != null && sessionKind.isBinary();
    }
    
    public FileFormat getSessionKind()
    {
        return sessionKind;
    }
    
    public boolean isHeapDumpLoaded()
    {
        // The cast assumes snapshot sessions are always a ZendeNoConnection. It is only reached
        // when snapshotMode is set, because of the && short-circuit.
        return snapshotMode && ((ZendeNoConnection)dataSession).isOverLimit();
    }

    public boolean isStartedLocally()
    {
        return launchedLocally;
    }

    public int getSessionRevision()
    {
        return revision;
    }

    public int getSampleDivisor()
    {
        return sampleDivisor;
    }
    
    public boolean isPendingUpdate()
    {
        // pendingChange is set when a skippable analysis step is reported; a session opened with
        // reused settings (autoRun) never counts as pending.
        return pendingChange && !autoRun;
    }

    public LoadInfo getLoadInfo()
    {
        return loadInfo;
    }

    public void addStateListener(TraceAware listener)
    {
        // Locks the same monitor that checkProbeTrigger holds while it iterates, so a timer thread
        // never sees the set change mid-iteration.
        synchronized (stateListeners) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(TraceAware listener)
    {
        synchronized (stateListeners) {
            stateListeners.remove(listener);
        }
    }

    /*
     * The names the views call for members written here under another name.
     */

    /** The session open in the window, whose settings hold the settings of its views. */
    public SessionConfig getSession()
    {
        return frame.getSessionConfig();
    }

    /** requestExecutionSites: the recorded invocations of an execution site. */
    public ExecutionSitesData send(SiteInvocationsRequest request)
    {
        return requestExecutionSites(request);
    }

    /** requestTypedResponse for a quick info request about a node: the node's statistics. */
    public <T> T request(Command command, CommandArguments arguments, Class<T> resultClass)
    {
        // The quick info answer's details are cast with Class.cast, which throws
        // ClassCastException if they are not of resultClass and passes null through.
        return resultClass.cast(requestTypedResponse(command, arguments, QuickInfoData.class).getDetails());
    }

    /** The session's traffic figures start anew (a call tree view fetches its tree). */
    public void clearStatistics()
    {
        if (dataSession != null) {
            // Does nothing when no session exists.
            dataSession.resetStatistics();
        }
    }

    /** Whether the session holds data the agent recorded: a snapshot does, a live session once an answer came in. */
    public boolean hasRecordedData()
    {
        return snapshotMode || (dataSession != null && dataSession.getEventCount() > 0);
    }

    /** Class names are matched by the filters with regard to case. */
    public boolean isCaseSensitive()
    {
        return true;
    }

    /** addStateListener. */
    public void addTraceListener(TraceAware listener)
    {
        addStateListener(listener);
    }

    /** requestTypedResponse (a request whose answer the caller waits for, e.g. a heap walker script). */
    public <P extends ProfilingData> P executeCommand(Command request, CommandArguments options, Class<P> responseClass)
    {
        return requestTypedResponse(request, options, responseClass);
    }

    /** requestTelemetry (the telemetry view asks for the current data of a live session). */
    public void refreshTelemetryData()
    {
        requestTelemetry();
    }

    /** addStateListener, as the thread tree views register themselves. */
    public void addViewListener(TraceAware listener)
    {
        addStateListener(listener);
    }

    /** requestMonitorHistory: the monitor history view loads a snapshot's recorded history. */
    public void loadSnapshotData()
    {
        requestMonitorHistory();
    }

    /** Pushes out the requests sent so far (the probe tracker asks for a probe's current data). */
    public void flushRequests()
    {
        // Needs an open session; dataSession is used without a null check.
        dataSession.flush();
    }

    /** Whether the session's settings can be changed: not for a snapshot. */
    public boolean canModify()
    {
        return !isSnapshotMode();
    }

    /** isProfilingInProgress, as the hot spot trees ask before they refresh. */
    public boolean isProfiling()
    {
        return isProfilingInProgress();
    }

    /** Whether the view filter takes in the method's class (matchesViewFilter), as the method statistics ask. */
    public boolean isIncluded(MethodInfo method)
    {
        return matchesViewFilter(method.getClassName());
    }

    /** refreshDataSession: the data that the views show is asked for again (the call tracer's snapshot). */
    public void refreshViews()
    {
        refreshDataSession();
    }

    /** How the session records call data: by sampling, else by dynamic instrumentation. */
    public com.zendeno.core.session.config.ProbeData getInstrumentationMode()
    {
        // Sampling is reported only when a session exists and samples; no session counts as
        // dynamic instrumentation.
        return dataSession != null && dataSession.isSampling() ? com.zendeno.core.session.config.ProbeData.SAMPLING
            : com.zendeno.core.session.config.ProbeData.DYNAMIC_INSTRUMENTATION;
    }

    /** Whether the profiled VM's telemetry of the feature can be shown: while there is a session. */
    public boolean hasMonitorFilter(com.zendeno.core.model.ProfilerFeature feature)
    {
        return dataSession != null;
    }

    /** Asks the agent to interrupt the operation it runs, such as taking a heap snapshot. */
    public void cancelOperation()
    {
        if (dataSession != null) {
            dataSession.send(Command.INTERRUPT);
        }
    }

    /** The uptime of the profiled JVM in ms, as the heap walker names it. */
    public long getCurrentTime()
    {
        return getUptime();
    }

    /** The size of the profiled JVM's object ids in bytes (8 for 64-bit ids), 0 without a session. */
    public int getRemoteStatus()
    {
        return dataSession == null ? 0 : dataSession.getIdSize();
    }

    /** The probes the session has data of, by their ids. */
    public Map<Integer, ProbeDescriptor> getProbeDescriptors()
    {
        // A new map is built on each call; if two descriptors share an id, the later one replaces
        // the earlier.
        Map<Integer, ProbeDescriptor> descriptors = new HashMap<Integer, ProbeDescriptor>();
        if (dataSession != null && dataSession.getProbeData() != null) {
            for (ProbeDescriptor descriptor : dataSession.getProbeData().getProbes()) {
                descriptors.put(descriptor.getId(), descriptor);
            }
        }
        return descriptors;
    }

    /**
     * Whether a heap job can be cancelled in the phase: not while classes are retransformed in the
     * profiled JVM or the analysis is stored.
     */
    public static boolean supportsCancel(ProgressType phase)
    {
        return phase != ProgressType.RETRANSFORMING_CLASSES && phase != ProgressType.STORING_ANALYSIS;
    }

    /** refreshDataSession, as the probe section refreshes its views after an export's settings. */
    public void updateViews()
    {
        refreshDataSession();
    }

    /** Whether the data come from a live session, not from a snapshot. */
    public boolean isSessionFlag()
    {
        return connected && !snapshotMode;
    }

    /** refreshDataSession, as the JavaScript view refreshes its scope. */
    public void refreshData()
    {
        refreshDataSession();
    }

    /** expandInvocationNode (the call tree views' node expansion). */
    public int requestExpansion(ExpandNodeRequest request)
    {
        return expandInvocationNode(request);
    }

    /** removeMessageListener: the listener leaves every kind of message. */
    public void removeListenerEverywhere(MessageListener listener)
    {
        removeMessageListener(listener);
    }

    /** setProbeTracking. */
    public int sendCommand(TrackingCommand command)
    {
        return setProbeTracking(command);
    }

    /** isSessionReady. */
    public boolean isReady()
    {
        return isSessionReady();
    }

    /** getAgentMode: the profiling interface of the profiled JVM. */
    public JvmtiVersion getJvmtiLevel()
    {
        return getAgentMode();
    }

    /** Whether the window's views are paused (MainPanel.isPaused). */
    public boolean isPaused()
    {
        return frame.getMainPanel().isPaused();
    }

    /** Whether the snapshot is a heap dump of another tool (HPROF, PHD): isSnapshotActive. */
    public boolean isExternalSnapshot()
    {
        return isSnapshotActive();
    }

    /** Whether CPU data is being recorded. */
    public boolean isCpuRecording()
    {
        return cpuRecording;
    }

    /** Whether allocations are being recorded. */
    public boolean isAllocRecording()
    {
        return allocRecording;
    }

    /** requestTypedResponse: sends the command and waits for its answer. */
    public <P extends ProfilingData> P sendRequest(Command request, CommandArguments options, Class<P> responseClass)
    {
        return requestTypedResponse(request, options, responseClass);
    }

    /** requestTypedResponse, as the analyses send their requests. */
    public <P extends ProfilingData> P sendCommand(Command request, CommandArguments options, Class<P> responseClass)
    {
        return requestTypedResponse(request, options, responseClass);
    }

    /**
     * Default priority 0; listeners with lower priorities are told first.
     */
    public void addMessageListener(Class<? extends ProfilingData> responseClass, MessageListener listener)
    {
        addMessageListener(responseClass, listener, 0);
    }

    /**
     * Adds a listener for one answer class. The list for a class is created on first use; entries
     * are equal when their listener is the same object, whatever their priority.
     */
    public void addMessageListener(Class<? extends ProfilingData> responseClass, MessageListener listener, int priority)
    {
        synchronized (messageListeners) {
            List<ListenerEntry> listenerList = messageListeners.get(responseClass);
            if (listenerList == null) {
                listenerList = new ArrayList<ListenerEntry>();
                messageListeners.put(responseClass, listenerList);
            }
            ListenerEntry entry = new ListenerEntry(listener, priority);
            // A listener already in the list for this class keeps its first priority; adding it
            // again with another priority changes nothing.
            if (!listenerList.contains(entry)) {
                listenerList.add(entry);
            }
            // Collections.sort is stable, so entries with equal priority keep the order they were
            // added in; for example 0, 0, -1 sorts to -1, 0, 0 with the two 0 entries unchanged in
            // order.
            if (listenerList.size() > 1) {
                Collections.sort(listenerList);
            }
        }
    }

    /** Adds a listener that is told of every message, whatever its class. */
    public void addMessageListener(MessageListener listener)
    {
        // ProfilingData.class acts as a catch-all key: dispatchResponse tells these listeners
        // about answers of every class.
        addMessageListener(ProfilingData.class, listener);
    }

    /** addMessageListener, under the name the views' controllers call. */
    public void addListener(Class<? extends ProfilingData> responseClass, MessageListener listener)
    {
        addMessageListener(responseClass, listener);
    }

    /** removeMessageListener for every message class the listener was added for. */
    public void removeListener(MessageListener listener)
    {
        removeMessageListener(listener);
    }

    /** addMessageListener with a priority: lower values are told first. */
    public void addPrioritizedListener(Class<? extends ProfilingData> responseClass, MessageListener listener, int priority)
    {
        addMessageListener(responseClass, listener, priority);
    }

    public void removeMessageListener(Class<? extends ProfilingData> responseClass, MessageListener listener)
    {
        synchronized (messageListeners) {
            List<ListenerEntry> listenerList = messageListeners.get(responseClass);
            if (listenerList != null) {
                // The priority given here is ignored, because ListenerEntry.equals compares only
                // the listener.
                listenerList.remove(new ListenerEntry(listener, 0));
            }
        }
    }

    public void removeMessageListener(MessageListener listener)
    {
        synchronized (messageListeners) {
            // Removes the listener from the list of every class; lists left empty stay in the map.
            for (List<ListenerEntry> listenerList : messageListeners.values()) {
                if (listenerList != null) {
                    listenerList.remove(new ListenerEntry(listener, 0));
                }
            }
        }
    }

    public void addBackgroundListener(BackgroundListener listener)
    {
        // backgroundListeners is a plain HashSet with no lock, unlike the other listener
        // collections.
        backgroundListeners.add(listener);
    }

    public void closeDataSession()
    {
        if (dataSession != null) {
            // Shuts the session down but keeps the reference, so handleDisconnect can still wait
            // for its termination right after this call.
            dataSession.shutdown();
        }
    }    

    /**
     * Returns false when a dialog in loadSnapshot is cancelled or when startSession reports a
     * cancelled progress dialog; the snapshot session is only created once every dialog has been
     * passed.
     */
    public boolean openSnapshot(boolean load, File file, FileFormat sessionKind, boolean existingSnapshot, boolean customize, DeobfuscationSettings deobfuscationSettings, boolean reuseSettings)
    {
        resetSessionState();
        // Set after resetSessionState, because the reset clears autoRun.
        autoRun = reuseSettings;
        if (!loadSnapshot(file, sessionKind, existingSnapshot, customize, deobfuscationSettings)) {
            return false;
        }
        return startSession(load);
    }

    /**
     * resetSessionState runs before the mode is read, so fields left from the previous session
     * never reach the new connection. A mode other than ATTACH or LAUNCH throws a RuntimeException
     * named after the mode.
     */
    public boolean connect(boolean load)
    {
        SessionType sessionType = frame.getSessionConfig().getSessionType();
        resetSessionState();
        AttachMode mode = sessionType.getMode();
        switch (mode) {
            case ATTACH: {
                if (!startAttachSession(load)) {
                    return true;
                }
                break;
            }
            case LAUNCH: {
                if (!startLaunchSession(load)) {
                    launchedLocally = true;
                    return true;
                }
                break;
            }
            default:
                throw new RuntimeException(mode.toString());
        }
        return startSession(load);
    }

    /**
     * Builds the progress dialog and its connect action. In dev mode that action already ran
     * directly and no dialog exists, so the result check is skipped and true is returned.
     */
    private boolean startSession(boolean blocking)
    {
        if (!checkConnectionDialog(blocking)) {
            return false;
        }
        if (FrontendApplication.getInstance().isDevMode()) {
            return true;
        }
        return checkConnectionResult(blocking);
    }
    
    /**
     * Sets every per-session field back to its starting value. It must run before loadSnapshot or
     * createConnection, because those read socketFactory, cacheAnalysis and connectionState.
     */
    private void resetSessionState()
    {
        sshTunnel = null;
        // The default factory is used unless startAttachSession puts a SOCKS proxy or the SSH
        // tunnel's factory here.
        socketFactory = SocketFactory.getDefault();
        deferredTasks.clear();
        loadInfo = null;
        snapshotMode = false;
        sessionKind = null;
        pendingChange = false;
        loadedFromExisting = false;
        autoRun = false;
        hprofSaving = false;
        heapDumpRequested = false;
        errorCode = null;
        errorMessage = null;
        // Each session gets its own ProfilingState; it is handed to SessionFactory and later to
        // saveSnapshot.
        connectionState = new ProfilingState(frame.getMainPanel(), this);
        sampleDivisor = 1;
        // Read from the general settings on each reset, so loadSnapshot can switch caching off for
        // one snapshot without changing the setting.
        cacheAnalysis = AppContext.getInstance().getGeneralSettings().isStoreHeapDumpAnalysis();
        launchedLocally = false;
        SessionConfig config = frame.getSessionConfig();
        viewFilter = MethodMatcher.ALL;
        disconnecting = false;
        frame.setSessionProcess(null);
        frame.setConsoleView(null);
        frame.getStatusBar().setProgressValue(-1);
        // Views stay paused until onConnectionEstablished or a PARAMETERS_SET event unpauses them.
        frame.getMainPanel().setPaused(true);
        frame.getAttachAction().setEnabled(true);
        frame.getReportAction().setEnabled(true);
        SessionType sessionType = config.getSessionType();
        // The start action shows the running state for launch sessions and for remote attach
        // sessions that run a start command.
        frame.getStartAction().setRunning(sessionType.getMode() == AttachMode.LAUNCH || sessionType == SessionType.REMOTE_ATTACH && config.isExecuteStartCommand());
        FilterContextMenu.populateFrom(config.getFilterSettings().getFilters(), frame);
    }

    /**
     * Prepares a snapshot session and returns false when the user backs out of a dialog;
     * dataSession is only created when it returns true.
     */
    private boolean loadSnapshot(File file, FileFormat kind, boolean existingSnapshot, boolean customize, DeobfuscationSettings deobfuscationSettings)
    {
        snapshotMode = true;
        SystemInfo.clearCaches();
        loadedFromExisting = existingSnapshot;
        sessionKind = kind;
        // Binary formats select the heap walker view and rename the session to the format, the
        // word "snapshot" and the file name in quotes.
        if (kind.isBinary()) {
            frame.getMainPanel().getSidebar().selectByClass(HeapWalkerView.class);
            frame.getSessionConfig().setName(kind.toString() + " snapshot \"" + file.getName() + "\"");
        }
        // Only the first button, "Proceed Without Caching" (index 0), continues; any other answer
        // aborts the load. After continuing, caching is off for this snapshot only.
        if (cacheAnalysis && !NetworkPaths.isLocal(file)) {
            if (FrontendUi.askOption2(frame.getWindow(), "Snapshot on network drive",
                "The snapshot is not located on a local drive.\n\nThis means that the heap dump analysis cannot be cached in the same directory.\nIt is recommended that you copy the snapshot file to a local directory first.", 
                new String[] {"Proceed Without Caching", "Cancel"}, 2) != 0) 
            {
                return false;
            }
            cacheAnalysis = false;
        }
        AnalysisOptions analysisConfig = null;
        // For a snapshot opened again, a stored analysis can be kept or recalculated. A snapshot
        // opened for the first time skips this block, so analysisConfig stays null.
        if (existingSnapshot) {
            boolean storedExistingAnalysis = FileUtil.hasStoredAnalysis(file);
            if (storedExistingAnalysis) {
                List<CommandLink> options = Arrays.asList(
                    new CommandLink("Keep existing analysis").setDescription("The existing analysis will be used. The snapshot will be opened much more quickly.").setResult(DialogOption.NO).setDefault(true),
                    new CommandLink("Customize heap dump analysis options").setDescription("The existing analysis will be discarded and a new analysis your will be calculated.").setResult(DialogOption.YES)
                );
                CommandLinkModel commandLink = new CommandLinkModel(options).setTitle("Heap Dump Analysis Exists").setMessage("The analysis of the heap dump can take a long time for large snapshots.<br><br>Do you wish to recalculate the existing heap dump analysis with different options?");
                Object answer = FrontendUi.showCommandLink(frame.getWindow(), commandLink, true);
                // A null answer means the chooser was closed without a choice, and the load is
                // abandoned.
                if (answer == null) {
                    return false;
                }
                // Choosing to recalculate is handled as if no analysis were stored, so the options
                // dialog below is shown. Keeping the analysis calls
                // FrontendWindow.resetCustomizeAnalysis instead.
                if (answer == DialogOption.YES) {
                    storedExistingAnalysis = false;
                } else {
                    FrontendWindow.resetCustomizeAnalysis();
                }
            }
            if (!storedExistingAnalysis) {
                analysisConfig = showHeapDumpOptions();
            }
        }
        if (customize && deobfuscationSettings == null) {
            deobfuscationSettings = showDeobfuscationOptions();
        }
        // A raw map that applyTo fills; it is stored with the snapshot file through SnapshotStore
        // even when it stays empty.
        Map deobfuscationSettingsMap = new HashMap();
        if (deobfuscationSettings != null) {
            deobfuscationSettings.applyTo(deobfuscationSettingsMap);
        }
        SnapshotStore.saveSnapshot(file, deobfuscationSettingsMap);
        FrontendApplication application = FrontendApplication.getInstance();
        if (application.isDevMode()) {
            deobfuscationSettings = new DeobfuscationSettings(application.getProfilingStatus(), application.getInitialSettingsFile());
        }
        createDataSession(file, analysisConfig, deobfuscationSettings);
        return true;
    }

    /**
     * The dialog is created on first use and reused afterwards; its options are read once
     * setVisible(true) returns.
     */
    private DeobfuscationSettings showDeobfuscationOptions()
    {
        if (deobfuscationDialog == null) {
            deobfuscationDialog = new DeobfuscationOptionsPanel(frame);
        }
        deobfuscationDialog.setVisible(true);
        return deobfuscationDialog.getOptions();
    }

    private AnalysisOptions showHeapDumpOptions()
    {
        if (heapDumpOptionsDialog == null) {
            heapDumpOptionsDialog = new HeapDumpOptionsPanel(frame);
        }
        heapDumpOptionsDialog.setVisible(true);
        return heapDumpOptionsDialog.getOptions();
    }

    private synchronized void createDataSession(File file, AnalysisOptions analysisConfig, DeobfuscationSettings deobfuscationSettings)
    {
        closeDataSession();
        File source;
        DeobfuscationMode cross;
        source = null;
        cross = DeobfuscationMode.NONE;
        if (deobfuscationSettings != null) {
            source = deobfuscationSettings.getFile();
            cross = deobfuscationSettings.getMode();
        }
        dataSession = SessionFactory.openSession(this, cacheAnalysis, file, SessionFactory.ALL_FLAGS,
            analysisConfig, connectionState, null,
            AppContext.getInstance().getGeneralSettings().getInstallationDir(), true, cross, source);
        cpuRecording = true;
        allocRecording = true;
    }

    /**
     * Returns false when a local attach has no target chosen or the SSH configuration is
     * incomplete. Otherwise it creates the connection, with port -1 so createConnection picks the
     * port.
     */
    private boolean startAttachSession(boolean blocking)
    {
        SessionConfig config = frame.getSessionConfig();
        // chooseAttachTarget can switch the config to REMOTE_ATTACH, and the type check on the
        // next line then reads the new type.
        if (config.getSessionType() == SessionType.LOCAL_ATTACH && !chooseAttachTarget(config)) {
            return false;
        }
        if (config.getSessionType() == SessionType.REMOTE_ATTACH) {
            if (config.isUseSocks() && !config.getSocksHost().isEmpty()) {
                ProxySocketFactory proxySocketFactory = new ProxySocketFactory(new InetSocketAddress(config.getSocksHost(), config.getSocksPort()));
                socketFactory = proxySocketFactory;
            }
            if (config.getRemoteType() == ConnectionType.SSH) {
                if (config.getSshConfig().isIncomplete()) {
                    FrontendUi.showMessage(frame.getWindow(), "The SSH configuration for this session is incomplete.", null, JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // The SOCKS factory is built before the tunnel and handed to it, so the SSH
                // connection itself goes through the proxy.
                if (config.isUseSocks() && !config.getSocksHost().isEmpty()) {
                    ProxySocketFactory proxySocketFactory = new ProxySocketFactory(new InetSocketAddress(config.getSocksHost(), config.getSocksPort()));
                    socketFactory = proxySocketFactory;
                }
                sshTunnel = new SshTunnel(config.getSshConfig(), socketFactory, new SshTunnel.Listener() {
                    @Override
                    public void onError(String message) {
                        // An SSH failure reported by the tunnel becomes an SSH_ERROR failure;
                        // checkConnectionResult then shows the tunnel's message.
                        notifyFailure(ConnectionEvent.Type.SSH_ERROR, message);
                    }
                });
                // From here on the session's data connection uses the tunnel's socket factory
                // instead of the proxy.
                socketFactory = SshTunnel.SOCKET_FACTORY;
            }
        }
        createConnection(new ConnectingLoadInfoHandler(blocking), -1);
        return true;
    }

    /**
     * Launch sessions show the session settings dialog before anything is started; if it is
     * cancelled during a blocking start, the connection state is reset.
     */
    private boolean startLaunchSession(boolean blocking)    
    {
        if (!frame.showSessionDialog((LoadInfo) null)) {
            if (blocking) {
                resetConnectionState();
            }
            return false;
        }
        createConnection(new ImmediateLoadInfoHandler(), -1);
        return true;
    }

    /**
     * Picks host and port for the session and connects. With port below zero, a local attach uses
     * the port the live JVM published and a remote attach uses the configured port; other types
     * keep -1.
     */
    private synchronized void createConnection(LoadInfoHandler handler, int port)
    {
        closeDataSession();
        SessionConfig config = frame.getSessionConfig();
        SessionType type = config.getSessionType();
        if (port < 0) {
            // requireAttachableJvm throws NullPointerException when no JVM was preselected or
            // chosen in the attach dialog.
            if (type == SessionType.LOCAL_ATTACH && requireAttachableJvm().isAlive()) {
                port = requireAttachableJvm().getPort();
            } else if (type == SessionType.REMOTE_ATTACH) {
                port = config.getPort();
            }
        }
        PortProvider portProvider = null;
        String host;
        // Direct remote sessions use the configured host. SSH sessions use the tunnel's address
        // plus a PortProvider, and every other session type uses the loopback address.
        if (type == SessionType.REMOTE_ATTACH) {
            if (config.getRemoteType() == ConnectionType.DIRECT) {
                host = config.getHost();
            } else {
                host = SshTunnel.TUNNEL_ADDRESS;
                // The provider asks sshTunnel for its local port each time it is called, not when
                // it is created.
                portProvider = new PortProvider() {
                    @Override
                    public int getLocalPort() throws IOException {
                        return sshTunnel.getLocalPort();
                    }
                };
            }
        } else {
            host = "127.0.0.1";
        }
        dataSession = SessionFactory.connect(host, port,
            config.getTimeout(), handler, this, cacheAnalysis,
            socketFactory, portProvider);
        // Live sessions take their recording flags from the configuration.
        cpuRecording = config.isRecordCpu();
        allocRecording = config.isRecordAlloc();
    }

    /**
     * Picks the dialog title and message, starts the program or the remote start command where the
     * session needs one, and builds the progress dialog that checkConnectionResult shows. Returns
     * false only when such a start fails.
     */
    private boolean checkConnectionDialog(boolean blocking)
    {
        final SessionConfig config = frame.getSessionConfig();
        SessionType type = config.getSessionType();
        String message;
        String title;
        if (snapshotMode) {
            message = EXTRACTING_MESSAGE;
            title = "Opening snapshot file ...";
        } else if (type.getMode() == AttachMode.LAUNCH) {
            // The local process gets dataSession's port, so createConnection must have run before
            // this; a null result means the program did not start.
            if (localLauncher.startProcess(dataSession.getPort(), config) == null) {
                if (blocking) {
                    resetConnectionState();
                }
                return false;
            }
            message = "Connecting to locally started program ...";
            title = "Connection status";
        } else {
            if (type == SessionType.LOCAL_ATTACH) {
                // The target JVM's display name is shortened to at most 70 characters for the
                // message.
                message = "Connection to " + TextUtils.ellipsize(requireAttachableJvm().getDisplayName(), 70) + " ...";
            } else if (type == SessionType.REMOTE_ATTACH) {
                // The start command runs only when the config asks for it; a null result from the
                // launcher counts as failure.
                if (config.isExecuteStartCommand() && remoteLauncher.launch(config) == null) {
                    if (blocking) {
                        resetConnectionState();
                    }
                    return false;
                }
                message = "Connection to " + config.getConnectionDescription() + " ...";
            } else {
                message = "Connection in progress ...";
            }
            title = "Connection status";
        }
        
        // The dialog runs this action, which launches the session; in dev mode it runs at once and
        // no dialog is built.
        Runnable connectAction = new Runnable() {
            @Override
            public void run() {
                dataSession.launch();
            }
        };
        
        if (FrontendApplication.getInstance().isDevMode()) {
            connectAction.run();
        } else {
            // When the dialog of a WEBSTART session is hidden, the insecure launcher flag is
            // switched off again.
            progressDialog = new ProgressDialog(frame.getFrame(), title, false, message, null, true, connectAction, null) {
                @Override
                public void setVisible(boolean visible) {
                    super.setVisible(visible);
                    if (!visible && config.getSessionType() == SessionType.WEBSTART) {
                        ProcessLauncher.setInsecureLauncher(false);
                    }
                }
            };
            // Only local attach sessions get a cancel action, and it runs Elevation.runElevated.
            if (type == SessionType.LOCAL_ATTACH) {
                progressDialog.setCancelAction(new Runnable() {
                    @Override
                    public void run() {
                        Elevation.runElevated();
                    }
                });
            }
            // The skip action aborts the session.
            progressDialog.setSkipAction(new Runnable() {
                @Override
                public void run() {
                    stopDataSession();
                }
            });
        }
        return true;
    }

    /**
     * Returns true when there is a target to attach to. A JVM preselected with setAttachableJvm
     * skips the dialog altogether.
     */
    private boolean chooseAttachTarget(SessionConfig config)
    {
        if (attachableJvm != null) {
            return true;
        }
        if (attachDialog == null) {
            attachDialog = new AttachDialog(frame);
        }
        attachDialog.setVisible(true);
        if (attachDialog.wasCancelled()) {
            return false;
        }
        AttachType attachType = attachDialog.getResult();
        // A remote choice turns the session into REMOTE_ATTACH and copies the connection fields
        // (host, port, SSH and SOCKS settings) from the dialog's session into this one.
        if (attachType == AttachType.TYPE_ATTACH_REMOTE) {
            config.setSessionType(SessionType.REMOTE_ATTACH);
            SessionConfig remoteSession = attachDialog.getSession();
            config.setRemoteType(remoteSession.getRemoteType());
            config.setHost(remoteSession.getHost());
            config.setPort(remoteSession.getPort());
            config.setSshConfig(remoteSession.getSshConfig());
            config.setUseSocks(remoteSession.isUseSocks());
            config.setSocksPort(remoteSession.getSocksPort());
            config.setSocksHost(remoteSession.getSocksHost());
        } else if (attachType == AttachType.TYPE_ATTACH) {
            JvmProcess jvmProcess = attachDialog.getAttachSession();
            // A live JVM without a published port cannot be attached. A null or dead selection
            // passes this check.
            if (jvmProcess != null && jvmProcess.isAlive() && jvmProcess.getPort() < 0) {
                FrontendUi.showMessage(frame.getWindow(), "Internal error: The profiled JVM did not publish a profiling port.", null, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else if (attachType == AttachType.TYPE_ATTACH_HPROF) {
            // The HPROF choice saves a heap dump of the chosen JVM and returns false, so no
            // profiling session is started.
            JvmProcess jvmProcess = attachDialog.getAttachSession();
            if (jvmProcess != null) {
                frame.saveHeapDump(jvmProcess);
            }
            return false;
        } else {
            // Any other result is an unexpected state and throws.
            throw new IllegalStateException(attachType.name());
        }
        return true;
    }

    /**
     * Shows the progress dialog and evaluates how it ended. notifyFailure calls complete() on a
     * visible dialog, so isFinished means a failure event arrived while connecting and errorCode
     * and errorMessage hold its details.
     */
    private boolean checkConnectionResult(boolean blocking)
    {
        SessionConfig config = frame.getSessionConfig();
        progressDialog.setVisible(true);
        if (progressDialog.isCancelled() || progressDialog.isFinished()) {
            // On cancel or failure the timers stop except the clock, the session is aborted, and
            // the code waits for it to terminate if it is still running.
            cancelTimers(false);
            dataSession.abort();
            // disconnecting keeps a following CONNECTION_LOST from being reported as an unexpected
            // JVM exit in notifyFailure.
            disconnecting = true;
            if (dataSession.isRunning()) {
                try {
                    dataSession.awaitTermination(false);
                } catch (InterruptedException ex) {
                    reportLoadError(ex);
                } catch (IOException ex) {
                    reportLoadError(ex);
                }
            }
        }
        if (progressDialog.isFinished()) {
            if (snapshotMode) {
                // A snapshot that failed to load only gets a dialog when a message was recorded.
                if (errorMessage != null) {
                    FrontendUi.showMessage(frame.getWindow(), "Error Loading Snapshot", errorMessage, JOptionPane.ERROR_MESSAGE);
                }
            } else {
                String msg;
                if (errorCode == ConnectionEvent.Type.WRONG_LIBRARY_VERSION) {
                    msg = "A different version of ZendeNo has been detected on the remote side.\n"
                        + "Please synchronize both installations to the same version.";
                    // The hint about the native library environment variable is added for local
                    // sessions and for remote sessions whose host is localhost or 127.0.0.1.
                    if (config.getSessionType() != SessionType.REMOTE_ATTACH || isLocalHost(config.getHost())) {
                        msg += "\n\nPlease check your " + Platform.getLibraryEnvName()
                            + " environment variable,\nit might contain a different version of the native library.";
                    }
                } else if (errorCode == ConnectionEvent.Type.INVALID_LIBRARY_VERSION_ANSWER) {
                    // With an SSH tunnel, the tunnel's remote port is named. A live session
                    // without a tunnel names its own port, and a non-live session gets the
                    // snapshot read error.
                    if (sshTunnel != null) {
                        msg = "No profiling agent is listening on port " + sshTunnel.getRemotePort() + " on the remote host.";
                    } else if (dataSession.isLive()) {
                        int port = dataSession.getPort();
                        // Port 8849 gets the longer text that also suggests an old native library
                        // and the environment variable; any other port only mentions another
                        // application.
                        if (port == 8849) {
                            msg = "Either an old version of the native library is used\n"
                                + "or another application is listening on port " + port + ".\n"
                                + "Please check your " + Platform.getLibraryEnvName()
                                + " environment variable and your port configuration.";
                        } else {
                            msg = "Another application is listening on port " + port + ".\n"
                                + "Please check your port configuration.";
                        }
                    } else {
                        msg = "Could not read snapshot.";
                    }
                } else if (errorCode == ConnectionEvent.Type.NO_VALID_PORT) {
                    msg = "No local port could be initialized for communicating with the profiled JVM.\n"
                        + "Please check the configuration of your local firewall.";
                } else if (errorCode == ConnectionEvent.Type.SSH_ERROR) {
                    msg = "The SSH connection could not be established. The error message was:\n\n" + errorMessage;
                } else {
                    // Any other error code gets a generic text: a launch failure message, or the
                    // configured host and port for attach sessions.
                    if (config.getSessionType().getMode() == AttachMode.LAUNCH) {
                        msg = "The program could not be started locally.\n"
                            + "Please check your class path settings and your main class.";
                    } else {
                        msg = "Could not connect to " + config.getHost() + ":" + config.getPort() + ".\n"
                            + "Please make sure that the remote address is correct, \n"
                            + "the remote program is started properly and the\n"
                            + "network route allows socket connections.";
                    }
                }
                FrontendUi.showMessage(frame.getWindow(), "Connection error", msg, JOptionPane.ERROR_MESSAGE);
            }
        }
        
        // The outcome depends on isCancelled alone.
        boolean connected = !progressDialog.isCancelled();
        if (!connected && blocking) {
            resetConnectionState();
        }
        
        if (connected) {
            // Recording commands go out only when the session reached INITIALIZED, and only for
            // the recordings the config enables.
            if (dataSession.getState() == ConnectionState.INITIALIZED) {
                if (config.isRecordCpu()) {
                    setRecordCpu(true);
                }
                if (config.isRecordAlloc()) {
                    setRecordAlloc(true);
                }
            }
            SessionType type = config.getSessionType();
            // A browser opener thread starts for live APPLICATION or REMOTE_ATTACH sessions whose
            // config asks for it; resetConnectionState interrupts it.
            if (!snapshotMode && (type == SessionType.APPLICATION || type == SessionType.REMOTE_ATTACH) && config.isOpenBrowser()) {
                browserOpener = new BrowserOpener(frame);
                browserOpener.start();
            }
            // Same cast as in isHeapDumpLoaded; only reached for snapshot sessions.
            if (snapshotMode && ((ZendeNoConnection)dataSession).isOverLimit()) {
                frame.getMainPanel().getSidebar().selectByClass(TracerContext.class);
            }
        }
        return !progressDialog.isCancelled();
    }    

    /**
     * Prints the stack trace and shows the same warning about the stored analysis for any
     * exception passed in.
     */
    private void reportLoadError(Throwable ex)
    {
        ex.printStackTrace();
        FrontendUi.showMessage(frame.getWindow(), "The heap dump analysis could not be stored.", null, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Compares after trimming and lowercasing, so " LocalHost" matches; names such as "::1" do
     * not.
     */
    private boolean isLocalHost(String host)
    {
        host = host.trim().toLowerCase();
        return host.equals("127.0.0.1") || host.equals("localhost");
    }    

    public void disconnectNow()
    {
        // The external key is read before the disconnect so it can be stored again afterwards.
        String key = frame.getExternalKey();
        // A session that is not running or not alive is closed on the calling thread; otherwise
        // WaitRunner runs the close with a "Disconnecting session ..." message.
        if (!dataSession.isRunning() || !dataSession.isAlive()) {
            disconnectWithError();
        } else {
            WaitRunner.callQuietly(new Callable<Object>() {
                @Override
                public Object call() {
                    disconnectWithError();
                    return null;
                }
            }, "Disconnecting session ...", frame.getWindow());
        }
        // The key is stored again only when the window has no change listeners and the tracer
        // section is recording.
        if (!frame.hasChangeListeners() && frame.getMainPanel().findSection(TracerContext.class).isRecording()) {
            frame.storeExternalKey(key);
        }
    }

    private void disconnectWithError()
    {
        handleDisconnect(ConnectionEvent.Type.UNRECOVERABLE_ERROR, null);
    }

    /**
     * Ends the session, waits for it to terminate, reports the failure and then cleans up
     * according to the session type.
     */
    private void handleDisconnect(final ConnectionEvent.Type error, final String message)
    {
        // Read before closeDataSession, because the remote stop command below only runs for a
        // session that was running.
        final boolean running = dataSession.isRunning();
        disconnecting = true;
        cancelTimers(false);
        SessionConfig config = frame.getPendingSession();
        // Without a pending session the type is UNKNOWN and detach is false.
        SessionType type = config != null ? config.getSessionType() : SessionType.UNKNOWN;
        // detach is true for launch sessions and for remote sessions that ran a start command but
        // have no stop command; it is handed to awaitTermination.
        final boolean detach = config != null && (type.getMode() == AttachMode.LAUNCH || 
            type == SessionType.REMOTE_ATTACH && config.isExecuteStartCommand() && 
            !config.isExecuteStopCommand());
        closeDataSession();
        try {
            dataSession.awaitTermination(detach);
        } catch (InterruptedException ex) {
            reportLoadError(ex);
        } catch (IOException ex) {
            reportLoadError(ex);
        }
        notifyFailure(error, message);
        // Snapshot sessions reset the window on the event thread and wait for that to finish,
        // calling it directly when already on that thread.
        if (snapshotMode) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    frame.resetSessionState();
                }
            };
            if (EventQueue.isDispatchThread()) {
                runnable.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(runnable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            snapshotMode = false;
        } else if (config != null && type == SessionType.REMOTE_ATTACH && config.isExecuteStopCommand()) {
            if (running) {
                remoteLauncher.stop();
            }
        } else {
            // Any other case takes the window's session process now, waits 7000 ms on an executor
            // thread, and then destroys the process if there is one.
            final Process process  = frame.getSessionProcess();            
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(7000L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    if (process != null) {
                        process.destroy();
                    }
                }
            });
        }
    }

    /**
     * Sends the telemetry, heap usage and telemetry configuration requests. Then, on an executor
     * thread, refreshes all session data and runs the runnable on that same thread, not on the
     * event thread.
     */
    public void runAfterRefresh(final Runnable runnable)
    {
        requestTelemetry();
        requestHeapUsage();
        requestAllTelemetry();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dataSession.refreshAll();
                runnable.run();
            }
        });
    }
    
    public void setHeapUsageSubscribe()
    {
        // One-shot flag: the next requestHeapUsage sends a subscribing request with send and
        // clears the flag.
        heapUsageRequested = true;
    }

    @Override
    public void onEvent(ConnectionEvent event)
    {
        ConnectionEvent.Type type = event.getType();
        switch (type) {
            case PARAMETERS_SET:
                // Acts only after applyNewSettings set parametersPending: the views are unpaused,
                // the "Applying new profiling settings" dialog is closed, and the poll timers are
                // started again.
                if (parametersPending) {
                    parametersPending = false;
                    frame.getMainPanel().setPaused(false);
                    closeProgressDialog();
                    startTimers();
                    frame.getMainPanel().refreshSections();
                }
                break;
            case CONNECTION_ESTABLISHED:
                // While new settings are pending, an established connection does not set the UI up
                // a second time.
                if (!parametersPending) {
                    onConnectionEstablished();
                }
                break;
            case RETRANSFORMATION_INCOMPLETE:
                FrontendUi.showMessageLater(frame.getWindow(), "Incomplete profiling",
                    "Not all selected classes are profiled because the PermGen space of the garbage collector was too small.\n\nPlease increase the PermGen space with the \"-XX:MaxPermSize\" VM parameter.", 
                    JOptionPane.WARNING_MESSAGE);
                break;
            case BACKGROUND_ERROR:
                // Background errors are shown as recoverable, and the connection stays up.
                if (event.getData() instanceof ErrorEvent) {
                    final ErrorEvent eventData = (ErrorEvent)event.getData();
                    FrontendUi.runOnEventThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(eventData.getMessage(), eventData.getThrowable(), eventData.getFile(), true);
                        }
                    });
                }
                break;
            // No break: after the unrecoverable error dialog this case falls through into
            // notifyFailure together with the connection failure types below.
            case UNRECOVERABLE_ERROR:
                if (event.getData() instanceof ErrorEvent) {
                    ErrorEvent eventData = (ErrorEvent)event.getData();
                    showError(eventData.getMessage(), eventData.getThrowable(), eventData.getFile(), false);
                }
            case CONNECTION_LOST:
            case TIMED_OUT:
            case UNKNOWN_HOST:
            case SSH_ERROR:
            case NO_VALID_PORT:
            case WRONG_LIBRARY_VERSION:
            case INVALID_LIBRARY_VERSION_ANSWER:
                notifyFailure(type, event.getMessage());
                break;
            // Both data and command-completion events go through the same dispatch.
            case DATA_AVAILABLE:
            case COMMAND_PROCESSED:
                dispatchResponse(event);
                break;
            case PROGRESS_INFO:
                // Progress events are ignored while a snapshot is being saved.
                if (!savingSnapshot) {
                    handleProgressInfo(event);
                }
                break;
            default:
                break;
        }
    }
    
    public void showError(final String message, final Throwable throwable, final File file, final boolean recoverable)
    {
        // Uses queueRunnable, so an error reported during a progress dialog appears only after
        // that dialog closes.
        queueRunnable(new Runnable() {
            @Override
            public void run() {
                buildErrorDialog(message, throwable, file, recoverable);
            }
        });
    }
    
    /**
     * Out-of-memory errors get their own warning or error, depending on whether they are
     * recoverable. For other errors the text is built step by step: with a null message and
     * isRecoverable false it starts "An unrecoverable error occurred.", then the throwable, then
     * the error log path or "the terminal" as the place for details.
     */
    public void buildErrorDialog(String message, final Throwable throwable, File file, boolean isRecoverable)
    {
        if (throwable instanceof OutOfMemoryError) {
            if (isRecoverable) {
                FrontendUi.showOutOfMemoryWarning();
            } else {
                FrontendUi.showOutOfMemoryError();
            }
        } else {
            StringBuilder sb = new StringBuilder();
            if (message == null) {
                sb.append("An ");
                if (!isRecoverable) {
                    sb.append("unrecoverable ");
                }
                sb.append("error ");
                sb.append("occurred.");
            } else {
                sb.append(message);
            }
            if (throwable != null) {
                sb.append("\n\n");
                sb.append(throwable);
                sb.append("\n\nPlease see ");
                File file2 = FrontendApplication.getInstance().getErrorLogFile();
                if (file2 != null) {
                    sb.append("\n\n");
                    sb.append(file2);
                    sb.append("\n\n");
                } else {
                    sb.append("the terminal");
                }
                sb.append(" for more details.");
            }
            // A file names a heap dump analysis that may be corrupted and can be deleted.
            if (file != null) {
                sb.append("\t\nThe heap dump analysis at\n\n");
                sb.append(file.getAbsolutePath());
                sb.append("\n\nmight be corrupted. You can delete it and try again.");
            }
            // IOExceptions on platforms other than Windows and macOS add a hint about the open
            // file descriptor limit.
            if (!Platform.CURRENT.isWindows() && !Platform.CURRENT.isMacOS() && throwable instanceof IOException) {
                sb.append("\n\nPlease try to increase the maximum number of open file descriptors.");
            }
            // Recoverable errors are shown as warnings, others as errors.
            FrontendUi.showMessage(CustomFrame.getActiveFrame(), "Analysis error", sb.toString(), isRecoverable ? JOptionPane.WARNING_MESSAGE : JOptionPane.ERROR_MESSAGE);
        }        
    }

   /**
    * Shows progress in the visible progress dialog; with no dialog on screen it becomes a
    * ProgressNotification for background listeners.
    */
   private void handleProgressInfo(ConnectionEvent event)
   {
        ProgressType progressType = event.getProgress();
        int value = event.getProgressValue();
        if (progressDialog != null && progressDialog.isVisible()) {
            if (progressType != null) {
                progressDialog.setMessage(progressType.getMessage());
                progressDialog.setProgress(value);
                ProgressHint hint = progressType.getHint();
                progressDialog.setFooter(hint.getFooter());
                // The footer shows the event's message and the hint's text joined by joinMessages.
                progressDialog.setFooter(joinMessages(event.getMessage(), hintText(hint)));
                // A step that can be skipped, reported while a fresh analysis is computed, marks
                // the settings as pending a change.
                if (hint != ProgressHint.NONE && !loadedFromExisting) {
                    pendingChange = true;
                }
            } else {
                // Without a progress type the dialog shows the extracting message with an
                // indeterminate bar.
                progressDialog.setMessage(EXTRACTING_MESSAGE);
                progressDialog.setProgress(0);
                progressDialog.setIndeterminate(true);
            }
        } else {
            // The event's count is used as the request id: a listener registered in
            // pendingCallbacks for it gets the notification if it is a BackgroundListener;
            // otherwise every background listener does. The callback is not removed here.
            int count = event.getCount();
            ProgressNotification notification = new ProgressNotification(this, 
                count, event.getProgress(), event.getProgressValue(), event.getMessage());
            MessageListener callback = pendingCallbacks.get(count);
            if (callback != null && callback instanceof BackgroundListener) {
                ((BackgroundListener) callback).onNotification(notification);
            } else {
                for (BackgroundListener listener : backgroundListeners) {
                    listener.onNotification(notification);
                }
            }
        }
    }
    
   /** A heap job can be cancelled while it runs, in a phase that allows it. */
   public static boolean isCancelEnabled(int state, boolean phaseSupportsCancel)
   {
       return state == ProgressUpdate.RUNNING && phaseSupportsCancel;
   }

   public static String joinMessages(String s1, String s2)
   {
       // Either side may be null: ("a", "b") gives "a<br><br>b", (null, "b") gives "b", and two
       // nulls give null.
       if (s1 == null) {
           return s2;
       }
       if (s2 == null) {
           return s1;
       }
       return s1 + "<br><br>" + s2;
   }
    
    public static String hintText(ProgressHint hint)
    {
        // HTML snippets for the dialog footer; NONE and any other hint give null, which
        // joinMessages leaves out.
        switch (hint) {
            case OPTION:
                return "<small>You can skip this step by customizing the heap dump analysis options in the file chooser.</small>";
            case GENERAL_SETTING:
                return "<small>You can skip this step by customizing the heap dump analysis type in General Settings -> Snapshots.</small>";
            case INTERACTIVE:
                return "<small>You can skip this step by clicking the <b>Skip</b> button below or by customizing the heap dump analysis options in the file chooser.</small>";
            default: return null;
        }
    }

    /**
     * Synchronized with the other session setup methods. The window is prepared on the calling
     * thread and the rest runs on the event thread.
     */
    private synchronized void onConnectionEstablished()
    {
        frame.prepareForConnection();
        FrontendUi.runOnEventThread(new Runnable() {
            @Override
            public void run() {
                enableUiForConnection();
                frame.updateControlStates();
                frame.getMainPanel().findSection(TelemetryView.class).onOpen();
                // Snapshot sessions keep their progress dialog here and start no clock or poll
                // timers.
                if (!snapshotMode) {
                    closeProgressDialog();
                    startClockTimer();
                    startTimers();
                }
                frame.getMainPanel().setPaused(false);
            }
        });
    }

    /**
     * Hides and disposes the dialog on the event thread and then runs the tasks that queueRunnable
     * deferred. The field keeps the disposed dialog, so isProgressDialogVisible relies on
     * isVisible.
     */
    public void closeProgressDialog()
    {
        if (progressDialog != null) {
            SwingStyles.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setVisible(false);
                    progressDialog.dispose();
                    // Deferred tasks run in order on the event thread. A failing task is logged
                    // and does not stop the rest. The list is cleared before the tasks run.
                    List<Runnable> tasks = new ArrayList<Runnable>(deferredTasks);
                    deferredTasks.clear();
                    for (Runnable task : tasks) {
                        try {
                            task.run();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }        
    }

    public boolean isProgressDialogVisible()
    {
        return progressDialog != null && progressDialog.isVisible();
    }

    /** isProgressDialogVisible, as the views ask it. */
    public boolean isDialogVisible()
    {
        return isProgressDialogVisible();
    }

    /**
     * Records the failure for checkConnectionResult and closes any SSH tunnel. On the event
     * thread, a visible progress dialog is completed and closed (a failure during connect);
     * otherwise a connected session is taken down.
     */
    private synchronized void notifyFailure(final ConnectionEvent.Type type, final String message)
    {
        if (sshTunnel != null) {
            sshTunnel.close();
        }
        errorCode = type;
        errorMessage = message;
        FrontendUi.runOnEventThread(new Runnable() {
            @Override
            public void run() {
                ConsoleView console = frame.getConsoleView();
                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.complete();
                    closeProgressDialog();
                } else if (connected) {
                    resetConnectionState();
                    cancelTimers(false);
                    frame.getMainPanel().reset();
                    if (console != null) {
                        console.append("\nZendeNo> Disconnected.\n");
                    }
                    // A lost connection counts as a JVM exit or crash only when this controller
                    // did not start the disconnect itself.
                    if (type == ConnectionEvent.Type.CONNECTION_LOST && !disconnecting) {
                        handleJvmExit();
                    }
                }
                // The console is finished in every branch, including when the failure happened
                // during connect.
                if (console != null) {
                    console.finish();
                }
            }
        });
    }
    
    @Override
    public JvmtiVersion getAgentMode() {
        // JvmtiVersion.none() stands in when no session exists.
        return dataSession != null ? dataSession.getAgentMode() : JvmtiVersion.none();
    }

    public boolean isConnectionAlive()
    {
        return dataSession != null && dataSession.isConnectionAlive();
    }

    public int getPendingCount()
    {
        return dataSession == null ? 0 : dataSession.getPendingCount();
    }

    /**
     * Keys are compared with ==, so only the same EntryKey object matches. Needs an open session;
     * a null call tree list gives false.
     */
    public boolean matchesEntry(EntryKey entryKey)
    {
        List entries = dataSession.getCallTrees();
        if (entries == null) {
            return false;
        }
        Iterator entryIt = entries.iterator();
        while (entryIt.hasNext()) {
            CallTreeInfo.Entry entry = (CallTreeInfo.Entry) entryIt.next();
            if (entry.getKey() == entryKey) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves an HPROF heap dump through the progress dialog's action. The compress and verify flags
     * are kept for handleHprofSaveResult, which opens the saved file with them.
     */
    public void saveHprofSnapshot(final File file, final boolean overwrite, boolean compress, boolean verify, Window parent)
    {
        // The format warning is shown once per session, by whichever of a heap dump request or an
        // HPROF save comes second; requestHeapDump holds the other half of this check.
        if (heapDumpRequested && !hprofSaving) {
            showHprofWarning();
        }
        hprofSaving = true;
        hprofCompress = compress;
        hprofVerify = verify;
        final String path = file.getPath();
        progressDialog = ProgressDialog.create(parent, "Please wait", false, "Saving HPROF heap dump ...", null, false, new Runnable() {
            @Override
            public void run() {
                dataSession.send(Command.HPROF_DUMP, new HprofDumpRequest(path, overwrite));
            }
        }, null);
        progressDialog.setVisible(true);
    }

    private void showHprofWarning()
    {
        FrontendUi.showMessage(frame.getWindow(), "HPROF and ZendeNo dumps can show different results.", "The HPROF snapshot format does not contain the complete set of references.\n\nBecause of this deficiency, the dominator tree will have a markedly different top-level structure.\n\nOther views may show slightly different data as well.", JOptionPane.INFORMATION_MESSAGE, MessageId.SNAPSHOT_TYPE_WARNING);
    }
    
    public File getSnapshotFile()
    {
        return dataSession == null ? null : dataSession.getFile();
    }
    
    /**
     * The answer to posted requests arrives through the listeners of its class; no request id is
     * kept.
     */
    public void requestClassList()
    {
        dataSession.post(Command.GET_CLASSES);
    }

    public void requestThreadDescriptions()
    {
        dataSession.post(Command.THREAD_DESCRIPTIONS);
    }

    public void requestMonitorCurrent()
    {
        dataSession.post(Command.MONITOR_USAGE_CURRENT);
    }

    public void requestMonitorHistory()
    {
        dataSession.post(Command.MONITOR_USAGE_HISTORY);
    }

    public void requestHeapUsage()
    {
        // After setHeapUsageSubscribe, one subscribing request goes out with send; every other
        // call posts a plain request.
        if (heapUsageRequested) {
            dataSession.send(Command.HEAP_USAGE, new HeapUsageRequest(true));
            heapUsageRequested = false;
        } else {
            dataSession.post(Command.HEAP_USAGE, new HeapUsageRequest(false));
        }
    }

    public void requestTotalHeapUsage()
    {
        dataSession.post(Command.TOTAL_HEAP_USAGE);
    }

    /**
     * The returned request id is what views compare with the event id of answers, and what
     * pendingCallbacks is keyed by.
     */
    public int requestAllocationUpdate(AllocationRequest request)
    {
        return dataSession.send(Command.ALLOCATION_UPDATE, request);
    }

    public int requestAllocationHotspotUpdate(AllocationHotspotUpdateRequest request)
    {
        return dataSession.send(Command.ALLOCATION_HOTSPOT_UPDATE, request);
    }

    /** The live allocation tree's update (requestAllocationUpdate), as that view names it. */
    public int sendRequest(AllocationRequest request)
    {
        return requestAllocationUpdate(request);
    }

    /**
     * The live allocation tree's node expansion (EXPAND_ALLOCATION_NODE), as that view names it: the
     * id of the request, which the tree's answers carry (as requestExpansion's for the CPU trees).
     */
    public int queryCount(ExpandNodeRequest request)
    {
        // Same command as expandAllocationNode.
        return dataSession.send(Command.EXPAND_ALLOCATION_NODE, request);
    }

    /** The view filter (getViewFilter), as the live allocation tree names it. */
    public MethodMatcher getMethodMatcher()
    {
        return getViewFilter();
    }

    /**
     * Each expand method returns the id of its request, which the tree answers carry.
     */
    public int expandInvocationNode(ExpandNodeRequest request)
    {
        return dataSession.send(Command.EXPAND_INVOCATION_NODE, request);
    }

    public int expandPayloadCallTreeNode(ExpandNodeRequest request)
    {
        return dataSession.send(Command.EXPAND_PAYLOAD_CALLTREE_NODE, request);
    }

    public int expandHotspotNode(ExpandNodeRequest request)
    {
        return dataSession.send(Command.EXPAND_HOTSPOT_NODE, request);
    }

    public int expandAllocationNode(ExpandNodeRequest request)
    {
        return dataSession.send(Command.EXPAND_ALLOCATION_NODE, request);
    }

    public int expandAllocationHotspotNode(ExpandNodeRequest request)
    {
        return dataSession.send(Command.EXPAND_ALLOCATION_HOTSPOT_NODE, request);
    }

    public int expandHeapDumpAllocationNode(ExpandNodeRequest request)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_EXPAND_ALLOCATION_NODE, request);
    }

    public int expandHeapDumpAllocationHotspot(ExpandAllocationHotspotRequest request)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_EXPAND_ALLOCATION_HOTSPOT, request);
    }

    public int requestInvocationTree(InvocationTreeRequest request)
    {
        return dataSession.send(Command.INVOCATION_TREE_UPDATE, request);
    }

    public int requestMethodGraph(CallGraphRequest request)
    {
        return dataSession.send(Command.METHOD_GRAPH, request);
    }

    public int requestPayloadHotspots(ProbeHotSpotRequest request)
    {
        return dataSession.send(Command.PAYLOAD_HOTSPOT_UPDATE, request);
    }

    public int requestPayloadCallTree(PayloadRequest request)
    {
        return dataSession.send(Command.PAYLOAD_CALLTREE_UPDATE, request);
    }

    /** requestPayloadHotspots, as the probe hot spot view sends its request; the request id. */
    public int sendRequest(ProbeHotSpotRequest request)
    {
        return requestPayloadHotspots(request);
    }

    /** The probe call tree view's tree request ({@code PAYLOAD_CALLTREE_UPDATE}); the request id. */
    public int sendRequest(TreeRequest request)
    {
        return dataSession.send(Command.PAYLOAD_CALLTREE_UPDATE, request);
    }

    /** refreshDataSession, as a view asks for its data again after it changed what it shows. */
    public void requestRefresh()
    {
        refreshDataSession();
    }

    /**
     * Shows in the status bar whether requests to the profiled JVM are still outstanding, with
     * their number.
     */
    public void updateStatus()
    {
        // 1 pending shows "Waiting for 1 request to the profiled JVM", 3 shows "... 3 requests
        // ...", and 0 clears the bar to a single space.
        int pending = getPendingCount();
        frame.getStatusBar().setStatus(pending > 0 ? "Waiting for " + pending + (pending == 1 ? " request" : " requests") + " to the profiled JVM" : " ");
    }

    public int requestHotspotTree(HotspotTreeRequest request)
    {
        return dataSession.send(Command.HOTSPOT_TREE_UPDATE, request);
    }

    public int requestMBeanList(MBeanDomainsRequest request)
    {
        return dataSession.send(Command.MBEAN_LIST, request);
    }

    public int requestMBeanData(MBeanDataRequest request)
    {
        return dataSession.send(Command.MBEAN_DATA, request);
    }

    public int invokeMBeanOperation(MBeanOperationRequest request)
    {
        return dataSession.send(Command.MBEAN_OPERATION, request);
    }

    public int setMBeanAttribute(MBeanAttributeRequest request)
    {
        return dataSession.send(Command.MBEAN_SET_ATTRIBUTE, request);
    }
    
    /**
     * Sends the MBean telemetry definitions and then the script telemetry definitions of the
     * current session config.
     */
    public void requestAllTelemetry()
    {
        sendMBeanTelemetries();
        sendScriptTelemetries();
    }
    
    /**
     * Collects the MBean telemetries of named groups whose object name, attribute name and series
     * are all set. An empty list is sent when none qualify.
     */
    public int sendMBeanTelemetries()
    {
        List<MBeanTelemetries.Entry> mbeanEntries = new ArrayList<MBeanTelemetries.Entry>();
        for (TelemetryGroup group : getMainFrame().getSessionConfig().getTelemetryGroups()) {
            if (!group.getName().isEmpty()) {
                for (TelemetryEntry entry : group.getEntries()) {
                    if (entry instanceof MBeanTelemetry) {
                        MBeanTelemetry mbeanTelemetry = (MBeanTelemetry) entry;
                        if (!mbeanTelemetry.getObjectName().isEmpty() &&
                            !mbeanTelemetry.getAttributeName().isEmpty() &&
                            mbeanTelemetry.getSeries() != null)
                        {
                            mbeanEntries.add(new MBeanTelemetries.Entry(
                                group.getName(), mbeanTelemetry.getSeries(), mbeanTelemetry.getAttributeName(), mbeanTelemetry.getObjectName()));
                        }
                    }
                }
            }
        }                
        return dataSession.send(Command.SET_MBEAN_TELEMETRIES, new MBeanTelemetries(mbeanEntries));
    }
    
    public int sendScriptTelemetries()
    {
        return buildScriptTelemetries(dataSession, getMainFrame().getSessionConfig());
    }    
    
    /**
     * Static so that it can run with any session and config. Unlike the MBean telemetries, groups
     * with an empty name are not skipped here.
     */
    public static int buildScriptTelemetries(ProfilerSession dataSession, final SessionConfig config)
    {
        ScriptTelemetryList result = new ScriptTelemetryList();
        for (TelemetryGroup group : config.getTelemetryGroups()) {
            for (TelemetryEntry entry : group.getEntries()) {
                if (entry instanceof ScriptTelemetry) {
                    final ScriptTelemetry scriptEntry = (ScriptTelemetry) entry;
                    // Script entries without a class name are skipped.
                    if (scriptEntry.getScript().getClassName().isEmpty()) {
                        continue;
                    }
                    // Matches the script's class file and its nested class files: for class "Foo"
                    // it takes Foo.class and Foo$1.class but not FooBar.class.
                    FilenameFilter filter = new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name)
                        {
                            return name.equals(scriptEntry.getScript().getClassName() + ".class") ||
                                name.startsWith(scriptEntry.getScript().getClassName() + "$") && name.endsWith(".class");
                        }
                    };
                    // File.listFiles returns null when the classes directory is missing or cannot
                    // be read; such scripts, and scripts with no matching files, are left out.
                    File[] files = config.getClassesDir().listFiles(filter);
                    if (files != null && files.length > 0) {
                        // An entry whose config cannot be built from its files is skipped after
                        // printing the exception.
                        try {
                            result.getScriptConfigs().add(new ScriptTelemetryList.ScriptTelemetryConfig(group.getName(), scriptEntry.getSeriesName(), scriptEntry.getScript().getClassName(), files));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return dataSession.send(Command.SET_SCRIPT_TELEMETRIES, result);
    }    

    public int setDeepSize(int deepSize)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_DEEP_SIZE_SET, new DataSetRequest(deepSize));
    }

    public int requestHeapDump(HeapDumpRequest request)
    {
        // Shows the format warning the first time a heap dump is requested after an HPROF save.
        if (hprofSaving && !heapDumpRequested) {
            showHprofWarning();
        }
        heapDumpRequested = true;
        return dataSession.send(Command.HEAP_DUMP, request);
    }

    public int createHeapDataset(DataSetRequest dominatorOption)
    {
        return dataSession.send(Command.HEAP_DUMP_CREATE_DATASET, dominatorOption);
    }
    
    public int requestHeapClasses(ObjectStats objectStats, boolean fixedClassId)
    {
        // Every heap query names the data set it reads through the ObjectStats object id.
        return dataSession.send(Command.HEAP_DUMP_DATA_CLASSES, new ClassesRequest(objectStats.getObjectId(), fixedClassId));
    }
    
    public int requestHeapAllocations(ObjectStats objectStats, int depth, int percentage, InvocationFilter methodFilter, List<InvocationFilter.ProfileTreeData> fixedNodes, GroupingOptions filter)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_ALLOCATIONS, new HeapAllocationsRequest(
            objectStats.getObjectId(), depth, 0, percentage, methodFilter, fixedNodes).withFilter(filter));
    }

    public int requestBiggestObjects(int percentage)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_BIGGEST_OBJECTS, new DataSetRequest(percentage));
    }
    
    public int requestDominatedSuccessors(long objectId)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_DOMINATED_SUCCESSORS, new SingleIdRequest(objectId));
    }
    
    public int requestAllocationHotspots(ObjectStats itemId, int percentage, boolean enhanceClassCoverage, GroupingOptions filter, List<Long> fixedNodes)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_ALLOCATION_HOTSPOTS, new HeapAllocationHotspotsRequest(
            itemId.getObjectId(), percentage, enhanceClassCoverage, fixedNodes).withFilter(filter));
    }
    
    public int requestHeapChrono(ObjectStats objectStats)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_CHRONO, new DataSetRequest(objectStats.getObjectId()));
    }
    
    public int requestCumulIncomingReferences(ObjectStats objectStats, boolean deep, int percentage, List<ObjectRef> ignoreRefs, boolean includeWeakRefs)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_CUMUL_INCOMING_REFERENCES, 
            new IncomingReferencesRequest(objectStats.getObjectId(), deep, percentage, ignoreRefs, includeWeakRefs));
    }
    
    public int requestCumulOutgoingReferences(ObjectStats objectStats, boolean deep)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_CUMUL_OUTGOING_REFERENCES, 
            new OutgoingReferencesRequest(objectStats.getObjectId(), deep));
    }
    
    /**
     * The send and the put happen under the same lock that dispatchResponse holds while it removes
     * the callback, so an answer cannot be looked up before its id is stored. The answer goes only
     * to this listener, not to the class listeners.
     */
    public void requestDatasetWithCallback(DataSetRequest request, MessageListener messageListener)
    {
        synchronized (pendingCallbacks) {
            int n = createHeapDataset(request);
            pendingCallbacks.put(n, messageListener);
        }
    }
    
    public void requestIncomingWithCallback(ObjectStats objectStats, MessageListener messageListener, boolean deep, int percentage, List<ObjectRef> ignoreRefs, boolean includeWeakRefs)
    {
        synchronized (pendingCallbacks) {
            int n = requestCumulIncomingReferences(objectStats, deep, percentage, ignoreRefs, includeWeakRefs);
            pendingCallbacks.put(n, messageListener);
        }
    }
    
    public void requestOutgoingWithCallback(ObjectStats objectStats, boolean deep, MessageListener messageListener)
    {
        synchronized (pendingCallbacks) {
            int n = requestCumulOutgoingReferences(objectStats, deep);
            pendingCallbacks.put(n, messageListener);
        }
    }
    
    /**
     * The objects of a reference view's row as a data set of their own (the row's roots by their
     * analysis ids), whose references the view asks for next; the answer goes to the listener.
     */
    public void requestReferences(ReferenceRequest request, MessageListener messageListener)
    {
        // The roots' analysis ids become an ITEM_ID id set that is created as a data set; the
        // answer goes to the listener through requestDatasetWithCallback.
        List<Long> ids = new ArrayList<Long>();
        for (HeapObject root : request.getRoots()) {
            ids.add(root.getId());
        }
        requestDatasetWithCallback(new IdSetRequest(request.getVersion(), ids, IdSetRequest.IdType.ITEM_ID), messageListener);
    }

    public int requestSingleIncomingReferences(long objectId, boolean standardFilter, int startIndex, int count)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_SINGLE_INCOMING_REFERENCES, 
            new ReferencesRequest(objectId, standardFilter, null, startIndex, count));
    }
    
    public int requestSingleOutgoingReferences(long objectId, Set<Long> weakRefIds, boolean standardFilter, int startIndex, int count)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_SINGLE_OUTGOING_REFERENCES, 
            new ReferencesRequest(objectId, standardFilter, weakRefIds, startIndex, count));
    }    
    
    private void requestStringData(long objectId, MessageListener messageListener)
    {
        synchronized (pendingCallbacks) {
            int n = dataSession.send(Command.HEAP_DUMP_DATA_STRING_DATA, 
                new SingleIdRequest(objectId));
            pendingCallbacks.put(n, messageListener);
        }
    }
    
    public void requestToString(ToStringRequest toStringOptions, MessageListener messageListener)
    {
        synchronized (pendingCallbacks) {
            int n = dataSession.send(Command.HEAP_DUMP_DATA_TO_STRING, toStringOptions);
            pendingCallbacks.put(n, messageListener);
        }
    }
        
    /**
     * Synchronized, so one resolution runs at a time. A snapshot or finished session resolves each
     * id with its own blocking request, and ids without a string are left out of the map. Other
     * sessions send one batch request.
     */
    public synchronized Map<Long, String> resolveStrings(List<Long> objectIds)
    {
        if (!dataSession.isLive() || dataSession.isDone()) {
            Map<Long, String> values = new HashMap<Long, String>();
            Iterator<Long> objectIdIt = objectIds.iterator();
            while (objectIdIt.hasNext()) {
                Long id = objectIdIt.next();
                stringFetcher.fetchString(id.longValue());
                if (stringFetcher.getString() != null) {
                    values.put(id, stringFetcher.getString());
                }
            }
            return values;
        }
        // Returns null instead of a map when the session is not connected.
        return batchStringFetcher.fetchStrings(objectIds);
    }
    
    public synchronized HeapObject requestSingleHeapItem(long objectId)
    {
        // Blocks until an answer of class SingleItemResult arrives.
        SyncRequest request = new SyncRequest();
        return request.requestAndAwait(Command.HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA, new SingleIdRequest(objectId), SingleItemResult.class).getResult();
    }

    /** Asks for one heap item without waiting; the answer goes to the listeners of single item results. */
    public int requestSingleHeapItem(int itemId)
    {
        return dataSession.send(Command.HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA, new SingleIdRequest(itemId));
    }

    public int requestHeapItemData(ObjectStats objectStats, boolean firstCall, int sortColumn, HeapItemOptions heapItemOptions, boolean fixObjectId)
    {
        // firstCall picks the FIRST command, later pages use NEXT; the sort column and options go
        // with each call.
        return dataSession.send(firstCall ? Command.HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA : Command.HEAP_DUMP_DATA_NEXT_HEAPITEM_DATA, 
            new HeapItemRequest(objectStats.getObjectId(), sortColumn, heapItemOptions, fixObjectId));
    }
    
    public int requestPathToRoot(Long objectId, int pathType, boolean findAll, boolean ignoreFinalizers, boolean includeThreads)
    {
        return dataSession.send(Command.HEAP_DUMP_PATH_TO_ROOT, 
            new PathToRootRequest(objectId, pathType, findAll, ignoreFinalizers, includeThreads));
    }
    
    /**
     * The path to GC root search of the references panel: all roots unless the limit is one, path
     * type 1 where classes count as roots, finalizer references left out unless the search follows
     * additional references, threads counted where the GC root option is on.
     */
    public int requestGcRootPath(long objectId, List<?> followAlso, boolean classRoots, int limit, boolean includeThreads)
    {
        return requestPathToRoot(objectId, classRoots ? 1 : 0, limit != 1, followAlso.isEmpty(), includeThreads);
    }

    public int requestPathBetweenObjects(PathBetweenRequest options)
    {
        return dataSession.send(Command.HEAP_DUMP_PATH_BETWEEN_OBJECTS, options);
    }
    
    public int requestJavaScriptTree()
    {
        return dataSession.send(Command.GET_JAVA_SCRIPT_TREE, null);
    }
    
    public void requestTelemetry()
    {
        dataSession.post(Command.TELEMETRY_DATA);
    }
    
    public int requestMonitorStats(MonitorStatisticsRequest monitorStatsOptions)
    {
        return dataSession.send(Command.MONITOR_USAGE_STATS, monitorStatsOptions);
    }
    
    public void requestProbeTelemetries()
    {
        dataSession.send(Command.GET_PROBE_TELEMETRIES_DATA, null);
    }
    
    public int requestProbeEventData(String eventName)
    {
        return dataSession.send(Command.GET_PROBE_EVENT_DATA, new ProbeEventRequest(eventName));
    }
    
    public int setProbeTracking(TrackingCommand probeTrackingRequest)
    {
        return dataSession.send(Command.SET_PROBE_TRACKING, probeTrackingRequest);
    }
    
    public void runGc()
    {
        dataSession.send(Command.RUN_GC);
        // The status bar only says that a collection was triggered; no answer is waited for.
        frame.getStatusModel().showStatus("Garbage collection has been triggered", RunGarbageCollectorAction.recycleSmallIcon);
    }
    
    public void setViewFilter(MethodMatcher viewFilter)
    {
        // Kept here for matchesViewFilter, sent to the agent, and then every section is refreshed.
        this.viewFilter = viewFilter;        
        ViewFilterRequest request = new ViewFilterRequest(viewFilter);
        dataSession.send(Command.SET_VIEW_FILTER, request);        
        frame.getMainPanel().refreshSections();
    }
    
    public MethodMatcher getViewFilter()
    {
        return viewFilter;
    }

    public void enableTriggers(boolean enable)
    {
        BooleanRequest request = new BooleanRequest(enable);
        dataSession.send(Command.ENABLE_TRIGGERS, request);
    }

    public void enableTriggerGroups(boolean enable, List<String> groupNames)
    {
        TriggerGroupsRequest request = new TriggerGroupsRequest(enable, groupNames);
        dataSession.send(Command.ENABLE_TRIGGER_GROUPS, request);
    }

    public void setRecordAlloc(boolean enable)
    {
        allocRecording = enable;
        // The session's filter settings go along with the recording switch; the same applies to
        // CPU recording.
        RecordingRequest request = new RecordingRequest(enable, frame.getSessionConfig().getFilterSettings().getFilters());
        dataSession.send(Command.SET_RECORD_ALLOC, request);
    }
    
    public void setRecordCpu(boolean enable)
    {
        cpuRecording = enable;
        RecordingRequest cpuRecordingRequest = new RecordingRequest(enable, frame.getSessionConfig().getFilterSettings().getFilters());
        dataSession.send(Command.SET_RECORD_CPU, cpuRecordingRequest);
        // Switching CPU recording on switches the tracer section's recording off.
        if (enable) {
            frame.getMainPanel().findSection(TracerContext.class).setRecording(false, false);
        }
    }

    public void setTraceRecord(boolean record, boolean handleException, int probeFilter)
    {
        dataSession.send(Command.SET_TRACE_RECORD, new TraceRecordRequest(record, handleException, probeFilter));
        // Stopping trace recording asks for the traces right away; the same pattern is used for
        // method statistics below.
        if (!record) {
            requestTraces();
        }
    }

    public void requestTraces()
    {
        dataSession.send(Command.GET_TRACES);
    }
    
    public LoadInfo fetchLoadInfo()
    {
        SyncRequest syncRequest = new SyncRequest();
        // Blocks until an answer of class LoadInfo arrives.
        return syncRequest.requestAndAwait(Command.GET_LOAD_INFO_CONNECTED, null, LoadInfo.class);
    }

    public ExecutionSitesData requestExecutionSites(ExecutionSitesRequest filter)
    {
        SyncRequest syncRequest = new SyncRequest();
        return syncRequest.requestAndAwait(Command.GET_EXECUTION_SITES, filter, ExecutionSitesData.class);
    }
    
    public void setRecordMethodStatistics(boolean enable)
    {
        dataSession.send(Command.SET_RECORD_METHOD_STATISTICS, new BooleanRequest(enable));
        if (!enable) {
            requestMethodStatistics();
        }
    }

    public void setRecordMonitors(boolean enable)
    {
        MonitorRecordingSettings monitorSettings = frame.getSessionConfig().getMonitorRecordingSettings();
        // The blocking and waiting thresholds come from the session's monitor recording settings.
        dataSession.send(Command.SET_RECORD_MONITORS, new MonitorRequest(enable,
            monitorSettings.getBlockingThreshold(), monitorSettings.getWaitingThreshold()));
    }
        
    public void requestMethodStatistics()
    {
        dataSession.send(Command.GET_METHOD_STATISTICS);
    }

    public void requestThreadDump(boolean reuseOldDump)
    {
        dataSession.send(Command.THREAD_DUMP, new ThreadDumpRequest(reuseOldDump));
    }

    public void setRecordProbeData(ProbeRecordingRequest request)
    {
        dataSession.send(Command.SET_RECORD_PROBE_DATA, request);
    }
    
    public boolean matchesViewFilter(String className)
    {
        // viewFilter is never null: resetSessionState sets it to MethodMatcher.ALL.
        return viewFilter.matches(className);
    }

    /**
     * Handles the answers that affect the session itself. Save results are handled on the event
     * thread, and a failed snapshot load ends the session on the calling thread.
     */
    private void handleEvent(ConnectionEvent event)
    {
        final ProfilingData payload = event.getData();
        if (payload instanceof SnapshotSaver) {
            SwingStyles.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    handleSaveResult(payload);
                }
            });
        } else if (payload instanceof SnapshotLoader) {
            SnapshotLoader loadDumpResult = (SnapshotLoader) payload;
            if (loadDumpResult.hasFailed()) {
                handleDisconnect(ConnectionEvent.Type.UNRECOVERABLE_ERROR, loadDumpResult.getErrorMessage());
            }
        } else if (payload instanceof HprofSaveResult) {
            SwingStyles.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    handleHprofSaveResult(payload);
                }
            });
        }
    }
    
    /**
     * A LOCAL_RECOVERABLE status shows the error together with the place the dump was saved
     * instead, and then still opens that file. Any other non-OK status shows the error and stops.
     */
    private void handleHprofSaveResult(ProfilingData payload)
    {
        HprofSaveResult hprofSaveResult = (HprofSaveResult) payload;
        closeProgressDialog();
        if (hprofSaveResult.getStatus() == SaveStatus.Code.LOCAL_RECOVERABLE) {
            FrontendUi.showMessageLater(frame.getWindow(), "HPROF snapshot could not be saved", 
                "An error occurred while saving the HPROF snapshot to\t\n" + hprofSaveResult.getFilePath() + 
                (hprofSaveResult.getErrorDetail() != null ? "\n\n" + hprofSaveResult.getErrorDetail() : "") + 
                "\n\nSnapshot was saved to\t\n" + hprofSaveResult.getTargetFile(), JOptionPane.ERROR_MESSAGE);
        } else if (hprofSaveResult.getStatus() != SaveStatus.Code.OK) {
            FrontendUi.showMessageLater(frame.getWindow(), "HPROF snapshot could not be saved", 
                "An error occurred while saving the HPROF snapshot to\t\n" + hprofSaveResult.getFilePath() + 
                (hprofSaveResult.getErrorDetail() != null ? "\n\n" + hprofSaveResult.getErrorDetail() : ""), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The saved target file is opened with the compress and verify choices made in
        // saveHprofSnapshot.
        FrontendApplication.getInstance().getSnapshotOpener(false).openFileChecked(
            hprofSaveResult.getTargetFile(), hprofCompress, hprofVerify, true);
    }
    
    private void handleSaveResult(ProfilingData payload)
    {
        closeProgressDialog();
        // Cleared here, so progress events are handled again after the save finished.
        savingSnapshot = false;
        frame.applyCursor((Cursor) null);
        SnapshotSaver snapshotSaveResult = (SnapshotSaver) payload;
        switch (snapshotSaveResult.getStatus()) {
            case OK:
                // An output file on success means something with the cache's name already existed
                // and a backup was made; the text reads "directory" or "file" to match that thing.
                File file = snapshotSaveResult.getOutputFile();
                if (file != null) {
                    StringBuilder details = new StringBuilder();
                    String fileKind = file.isDirectory() ? "directory" : "file";
                    details.append("\n\nThere was an existing ");
                    details.append(fileKind);
                    details.append(" whose name collided with the ");
                    details.append(fileKind);
                    details.append(" name\nfor the heap dump analysis cache. A backup has been created at\n\n");
                    details.append(file);
                    details.append("\n\nwith the original contents of the ");
                    details.append(fileKind);
                    details.append(".");
                    FrontendUi.showMessageLater(frame.getWindow(), "Snapshot was saved to file.", details.toString(), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    frame.getStatusModel().showStatus("Snapshot was saved successfully", SaveSnapshotAction.saveSmallIcon);
                }
                break;
            case GENERAL:
                FrontendUi.showMessageLater(frame.getWindow(), "An error occurred during saving.", null, JOptionPane.ERROR_MESSAGE);
                break;
            case TEMP_FILE:
                FrontendUi.showMessageLater(frame.getWindow(), "Error saving snapshot", 
                    "The selected file could not be created. The snapshot has been saved to\n\n" + snapshotSaveResult.getTempFile(), JOptionPane.ERROR_MESSAGE);
                break;
            default:
                break;
        }
    }
    
    /**
     * Handles the session-level answers first, then passes the session's current snapshot data to
     * the main panel, then updates the sample divisor from class statistics, and finally delivers
     * the answer.
     */
    private void dispatchResponse(ConnectionEvent event)
    {
        handleEvent(event);
        pushDataSetToView();
        ProfilingData res = event.getData();
        ProfilerMessage profilerMessage = new ProfilerMessage(this, res);
        if (res instanceof ClassesResult) {
            handleStatsResponse((ClassesResult) res);
        }
        MessageListener messageListener;
        synchronized (pendingCallbacks) {
            // A one-shot callback for this event id takes the answer alone; the class and
            // catch-all listeners are skipped.
            messageListener = pendingCallbacks.remove(Integer.valueOf(res.getEventId()));
        }
        if (messageListener != null) {
            messageListener.onMessage(profilerMessage);
        } else {
            synchronized (messageListeners) {
                List<ListenerEntry> listenerList = messageListeners.get(res.getClass());
                if (listenerList != null) {
                    // In dev mode the list is copied before it is iterated. Listeners are called
                    // while the messageListeners lock is held.
                    if (FrontendApplication.getInstance().isDevMode()) {
                        listenerList = new ArrayList<ListenerEntry>(listenerList);
                    }
                    Iterator entryIt = listenerList.iterator();
                    while (entryIt.hasNext()) {
                        ListenerEntry entry = (ListenerEntry) entryIt.next();
                        entry.getListener().onMessage(profilerMessage);
                    }
                }
                // The listeners of every message that were not told as listeners of its class.
                List<ListenerEntry> allList = messageListeners.get(ProfilingData.class);
                if (allList != null) {
                    for (ListenerEntry entry : new ArrayList<ListenerEntry>(allList)) {
                        if (listenerList == null || !listenerList.contains(entry)) {
                            entry.getListener().onMessage(profilerMessage);
                        }
                    }
                }
            }
        }
    }    
    
    /**
     * sampleDivisor = max(old, clamp(total instances / 100,000, 1, 10)). 250,000 instances give 2,
     * 40,000 give 1 and 5,000,000 give 10. It only grows until resetSessionState sets it back to
     * 1.
     */
    private void handleStatsResponse(ClassesResult response)
    {
        long sum = 0;
        for (ClassStats classStat : response.getStats()) {
            sum += classStat.getInstanceCount();
        }
        sampleDivisor = Math.max(sampleDivisor, Math.min(10, Math.max(1, (int) (sum / OBJECTS_PER_LEVEL))));
    }

    /**
     * Called for every answer. Without snapshot data the panel gets empty maps and caches; without
     * a config state it gets an empty SymbolData.
     */
    private void pushDataSetToView()
    {
        SnapshotData dataSet = dataSession.getSnapshotData();
        LongMap idIndex;
        Map classMap;
        Map stringMap;
        LookupCache outgoingIndex;
        LookupCache roots;
        if (dataSet != null) {
            idIndex = dataSet.getObjectMap();
            classMap = dataSet.getClassMap();
            stringMap = dataSet.getStringMap();
            outgoingIndex = dataSet.getFirstIndex();
            roots = dataSet.getSecondIndex();
        } else {
            idIndex = new LongHashMap<>();
            classMap = new HashMap();
            stringMap = new HashMap();
            outgoingIndex = new LookupCache();
            roots = new LookupCache();
        }
        SymbolData configState = dataSession.getConfigState();
        if (configState == null) {
            configState = new SymbolData();
        }
        frame.getMainPanel().setData(idIndex, classMap, stringMap, configState, outgoingIndex, roots);
    }
    
    private void enableUiForConnection()
    {
        frame.getMainPanel().refreshSections();
        // connected becomes true only here; resetConnectionState sets it back to false.
        connected = true;
        frame.getStartAction().enable();
        frame.getAttachAction().setEnabled(true);
        frame.getSaveSnapshotAction().setEnabled(true);
        frame.getProfilingStartAction().setEnabled(true);
        frame.getProfilingStopAction().setEnabled(true);
        frame.getTriggerAction().setEnabled(true);
        frame.getStopAction().update();
        // Needs dataSession, because getUptime has no null check.
        frame.getStatusBar().setStartTime(getUptime());
        // Live sessions enable dump, snapshot, analysis and stop actions; snapshots get a
        // different connection state number and keep those actions disabled.
        if (!snapshotMode) {
            frame.getStatusBar().setConnectionState(1);
            frame.getMemoryDumpAction().setEnabled(true);
            frame.getSnapshotAction().setEnabled(true);
            frame.getThreadDumpAction().setEnabled(true);
            frame.getAnalyzeAction().setEnabled(true);
            frame.getStopAction().setEnabled(true);
            frame.getResetAction().setEnabled(true);
        } else {
            frame.getStatusBar().setConnectionState(4);
        }
    }

    /**
     * Takes the UI back to the disconnected state and wakes the threads blocked in the string
     * fetchers, which then return whatever they have.
     */
    public synchronized void resetConnectionState()
    {
        MainPanel mainPanel = frame.getMainPanel();
        if (mainPanel.isPaused()) {
            mainPanel.setPaused(false);
        }
        connected = false;
        // StringFetcher and StringBatchFetcher wait on their own monitors, so these notifyAll
        // calls let a fetch return once the connection is gone.
        synchronized (stringFetcher) {
            stringFetcher.notifyAll();
        }
        synchronized (batchStringFetcher) {
            batchStringFetcher.notifyAll();
        }
        frame.onSessionClosed();
        frame.getAttachAction().setEnabled(true);
        frame.getStatusBar().setConnectionState(2);
        ConsoleView consoleView = frame.getConsoleView();
        if (consoleView != null) {
            consoleView.finish();
        }
        ToggleSessionAction startAction = frame.getStartAction();
        startAction.disable();
        // Only live sessions can be started again with the start action.
        if (!snapshotMode) {
            startAction.setEnabled(true);
        }
        frame.getMemoryDumpAction().setEnabled(false);
        frame.getSnapshotAction().setEnabled(false);
        frame.getThreadDumpAction().setEnabled(false);
        frame.getAnalyzeAction().setEnabled(false);
        frame.getStopAction().setEnabled(false);
        frame.getResetAction().setEnabled(false);
        frame.getDetachAction().setEnabled(false);
        frame.getProfilingStartAction().setEnabled(false);
        frame.getProfilingStopAction().setEnabled(false);
        frame.getMainPanel().repaint();
        // Interrupts the thread started for the session's browser, if any.
        if (browserOpener != null) {
            browserOpener.interrupt();
        }
    }
    
    private void startTimers()
    {
        startMonitorTimer();
        startSamplingTimer();
        startTelemetryTimer();        
    }

    /**
     * interrupting keeps the clock running while the poll timers stop. Cancelled timers stay in
     * their fields and are replaced by startTimers.
     */
    final void cancelTimers(boolean interrupting)
    {
        if (!interrupting && clockTimer != null) {
            clockTimer.cancel();
        }
        if (monitorTimer != null) {
            monitorTimer.cancel();
        }
        if (samplingTimer != null) {
            samplingTimer.cancel();
        }
        if (telemetryTimer != null) {
            telemetryTimer.cancel();
        }
    }

    private void startClockTimer()
    {
        // Daemon timer: it ticks at once and then every second with the time since this call.
        clockTimer = new Timer(true);
        final long start = System.currentTimeMillis();
        clockTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                frame.getStatusBar().setElapsedTime(System.currentTimeMillis() - start);
            }
        }, 0, 1000);
    }

    private void startMonitorTimer()
    {
        monitorTimer = new Timer(true);
        // java.util.Timer.schedule throws IllegalArgumentException for a period of 0, so the
        // update interval must be at least one second.
        int monitorInterval = frame.getSessionConfig().getUpdateInterval() * 1000;
        monitorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestClassList();
            }
        }, INITIAL_DELAY_MS, monitorInterval);
    }
    
    final void refreshProbeTimeLines()
    {
        // Only probe views whose time line is currently showing are refreshed.
        for (CliOptions probeView : frame.getMainPanel().findSections(CliOptions.class)) {
            if (probeView.getTimeLine().isShowing()) {
                probeView.refreshTimeLine();
            }
        }
    }

    private void startSamplingTimer()
    {
        samplingTimer = new Timer(true);
        int samplingInterval = frame.getSessionConfig().getSamplingInterval() * 1000;
        samplingTimer.schedule(new TimerTask() {
            // Counts the runs of this timer task; it starts at 0 each time the timer is started.
            int tick = 0;

            @Override
            public void run() {
                tick++;
                // Heavier requests only run on every n-th tick, depending on the heap size
                boolean triggerHeavyProbes = tick % sampleDivisor == 0;                    
                if (checkProbeTrigger("threads")) {
                    requestThreadDescriptions();
                }
                if (checkProbeTrigger("monitorCurrent")) {
                    requestMonitorCurrent();
                }
                if (checkProbeTrigger("monitorHistory")) {
                    requestMonitorHistory();
                }
                if (checkProbeTrigger("heapUsage")) {
                    requestHeapUsage();
                }
                if (checkProbeTrigger("allObjects") && triggerHeavyProbes) {
                    requestTotalHeapUsage();
                }
                if (checkProbeTrigger("allocations") && triggerHeavyProbes) {
                    frame.getMainPanel().findSection(LiveMemoryView.class).enableRecording(true);
                }
            }
        }, INITIAL_DELAY_MS, samplingInterval);
    }
    
    private void startTelemetryTimer()
    {
        telemetryTimer = new Timer(true);
        // Uses the sampling interval, like the sampling timer, with the same one-second minimum.
        int samplingInterval = frame.getSessionConfig().getSamplingInterval() * 1000;
        telemetryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (checkProbeTrigger("telemetry")) {
                    requestTelemetry();
                }
                if (checkProbeTrigger("probeTelemetries")) {
                    requestProbeTelemetries();
                }
                if (checkProbeTrigger("probeTimeLine")) {
                    refreshProbeTimeLines();
                }
                if (checkProbeTrigger("mbeanData")) {
                    frame.getMainPanel().findSection(MBeansView.class).getPanel().onRefresh();
                }
            }
        }, INITIAL_DELAY_MS, samplingInterval);
    }
    
    /**
     * True as soon as one registered TraceAware matches the key; with ProfilerSession.DEBUG_COMM
     * set, the listener that triggered the request is printed.
     */
    private boolean checkProbeTrigger(String key)
    {
        synchronized (stateListeners) {
            Iterator listenerIt = stateListeners.iterator();
            while (listenerIt.hasNext()) {
                TraceAware listener = (TraceAware) listenerIt.next();
                if (listener.matches(key)) {
                    if (ProfilerSession.DEBUG_COMM) {
                        System.err.println(listener.getClass().getName() + " triggers " + key);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void handleJvmExit()
    {
        // A DEAD VM gets the exit message; any other state gets the crash message. Either one is
        // shown as a dialog while its hidden-message setting is on, and otherwise as a status bar
        // entry that opens the dialog on click.
        if (dataSession.getVmState() == VmState.DEAD) {
            if (AppContext.getInstance().getGeneralSettings().getHiddenMessage(MessageId.VM_EXIT_WARNING).isShown()) {
                showJvmExitedMessage(true);
            } else {
                frame.getStatusBar().showStatus("The JVM has exited", new AbstractAction() {
                    {
                        putValue("SmallIcon", StatusIcons.EXIT_ICON);
                    }

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        showJvmExitedMessage(false);
                    }
                });
            }
        } else {
            if (AppContext.getInstance().getGeneralSettings().getHiddenMessage(MessageId.VM_CRASH_WARNING).isShown()) {
                showJvmCrashMessage(true);
            } else {
                String message;
                SessionConfig sessionConfig = frame.getSessionConfig();
                // Remote attach sessions report a lost network connection instead of a terminated
                // JVM.
                if (sessionConfig.getSessionType() != SessionType.REMOTE_ATTACH) {
                    message = "The JVM has terminated unexpectedly";
                } else {
                    message = "Network connection has been lost";
                }
                frame.getStatusBar().showStatus(message, new AbstractAction() {
                    {
                        putValue("SmallIcon", StatusIcons.CRASH_ICON);
                    }

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        showJvmCrashMessage(false);
                    }
                });
            }
        }
    }
    
    private void showJvmExitedMessage(boolean showCheckBox)
    {
        // The message id is passed only when the check box is wanted, so the dialog opened from
        // the status bar has no check box.
        FrontendUi.showMessageLater(frame.getWindow(), 
            "JVM has exited", 
            "The JVM has exited. Some profiling information will not be available.\nYou can prevent the JVM from exiting by selecting \"Keep VM alive\"\non the \"Miscellaneous\" tab of the profiling settings.", 
            JOptionPane.WARNING_MESSAGE, showCheckBox ? MessageId.VM_EXIT_WARNING : null);        
    }
    
    private void showJvmCrashMessage(boolean showCheckBox)
    {
        FrontendUi.showMessageLater(frame.getWindow(), 
            "Connection to the profiled JVM was lost", 
            buildConnectionLostText(), 
            JOptionPane.ERROR_MESSAGE, showCheckBox ? MessageId.VM_CRASH_WARNING : null);
    }
    
    private String buildConnectionLostText()
    {
        SessionConfig sessionConfig = frame.getSessionConfig();
        if (sessionConfig.getSessionType() == SessionType.REMOTE_ATTACH) {
            return "The network connection has been lost. The JVM might have terminated unexpectedly.\n\nIf the JVM has crashed, please try the following strategies:\n\n" +
                buildCrashHints();
        }
        return "The JVM has terminated unexpectedly. Please try the following strategies:\n\n" + 
            buildCrashHints();
    }

    /**
     * Local attach sessions get hints that depend on class sharing of the attached JVM; every
     * session gets the closing hints about -Xmx and the profiling settings.
     */
    private String buildCrashHints()
    {
        StringBuilder hints = new StringBuilder();
        if (frame.getSessionConfig().getSessionType() == SessionType.LOCAL_ATTACH) {
            JvmProcess attachableJvm = getAttachableJvm();
            if (attachableJvm != null && attachableJvm.isClassSharing()) {
                hints.append("* Start the profiled JVM with the VM parameter \"-Xshare:off\"\n\n");
                hints.append("* Start the profiled JVM with the server VM instead of the client VM\n\n");
            } else {
                hints.append("* Do not use local attach mode for profiling\n\n");
            }
        }
        hints.append("* Reduce the -Xmx value of the profiled application\n\n* Change your profiling settings (e.g. from dynamic instrumentation to sampling)");
        return hints.toString();
    }
    
    /**
     * The preselected JVM comes first, then the last selection of the attach dialog, else null.
     */
    private JvmProcess getAttachableJvm()
    {
        if (attachableJvm != null) {
            return attachableJvm;
        }
        if (attachDialog != null) {
            return attachDialog.getAttachSession();
        }
        return null;        
    }
    
    final JvmProcess requireAttachableJvm()
    {
        JvmProcess result = getAttachableJvm();
        if (result != null) {
            return result;
        }
        // The message names the missing value for callers such as createConnection and
        // checkConnectionDialog.
        throw new NullPointerException("AttachableJvm");
    }

    public void saveSnapshot(final File file)
    {
        MainPanel mainPanel = frame.getMainPanel();
        // A SNAPSHOT_SAVED marker is added at the panel's elapsed time before the save starts.
        mainPanel.addItem(new ProfilingCommand(CommandType.SNAPSHOT_SAVED, mainPanel.getElapsedTime()), mainPanel);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The save is aborted if the session disconnected while the dialog was opening. A
                // successful save is reported later via SnapshotSaver, which clears
                // savingSnapshot.
                if (!isConnected() || !dataSession.saveSnapshot(file, connectionState)) {
                    FrontendUi.showMessageLater(frame.getWindow(), "Error during saving.", null, JOptionPane.ERROR_MESSAGE);
                    closeProgressDialog();
                    savingSnapshot = false;
                } else {
                    FrontendApplication.getInstance().addOpenFile(file);
                }                
            }
        };
        // Set before the dialog opens, so progress events are ignored during the save;
        // handleSaveResult or a failed start clears it.
        savingSnapshot = true;
        progressDialog = new ProgressDialog(frame.getFrame(), 
            "Please wait", false, "Saving snapshot ...", null, false, runnable, null);
        progressDialog.setVisible(true);        
    }

    @Override
    public void onMessage(ProfilerMessage message)
    {
        ProfilingData data = message.getPayload();
        // In attach mode the agent reports the settings it runs with. If they differ from the
        // window's settings, the user is warned and the pending session takes over the remote
        // settings.
        if (data instanceof ConfigEvent) {
            if (frame.getSessionConfig().getSessionType().getMode() == AttachMode.ATTACH) {
                SessionConfig currentSession = frame.getSessionConfig();
                ConfigEvent configEvent = (ConfigEvent) data;
                if (configEvent.getClassPaths() != null && !configEvent.getClassPaths().isEmpty()) {
                    // The remote settings are found by the session id in the configurations under
                    // the class paths that the agent reports.
                    SessionConfig remoteSession = AppContext.getSessionProvider(configEvent.getClassPaths()).findSessionConfig(String.valueOf(configEvent.getSessionId()));
                    if (!remoteSession.equalsSettings((Object) currentSession)) {
                        FrontendUi.showMessageLater(frame.getWindow(), 
                            "Configuration mismatch", 
                            "Some profiling settings could not be set, since the application was\nalready running with different profiling settings.", 
                            JOptionPane.WARNING_MESSAGE);
                        frame.getPendingSession().applyFrom(remoteSession);
                        frame.getMainPanel().refreshSections();
                    }
                }
                // Except for the JVMTI11 agent mode, the recordings enabled in the config are
                // switched on again here.
                if (dataSession.getAgentMode() != JvmtiVersion.JVMTI11) {
                    if (currentSession.isRecordCpu()) {
                        setRecordCpu(true);
                    }
                    if (currentSession.isRecordAlloc()) {
                        setRecordAlloc(true);
                    }
                }
            }
        } else if (data instanceof ProbeEvent) {
            ProbeEvent eventResponse = (ProbeEvent) data;
            // Probe events go to the section model.
            frame.getMainPanel().getSectionModel().update(eventResponse.getPayload());
        }
    }    
    
    public int getSentCount()
    {
        return dataSession.getSentCount();
    }
    
    public long getTotalBytes()
    {
        return dataSession.getTotalBytes();
    }
    
    public long getUsedHeap()
    {
        return dataSession == null ? 0 : dataSession.getUsedHeap();
    }
    
    public long getMaxHeap()
    {
        return dataSession == null ? 0 : dataSession.getMaxHeap();
    }
    
    public long getCommittedSize()
    {
        return dataSession == null ? 0 : dataSession.getCommittedSize();
    }
    
    public void refreshDataSession()
    {
        dataSession.refreshAll();
    }
    
    /**
     * Waits for the next answer of the class, whoever asked for it; no request is sent here and
     * there is no timeout. Priority -1 puts this listener ahead of those with the default priority
     * 0.
     */
    public void requestAndWait(Class<? extends ProfilingData> responseClass)
    {
        final CountDownLatch latch = new CountDownLatch(1);
        MessageListener tempListener = new MessageListener() {
            @Override
            public void onMessage(ProfilerMessage message) {
                latch.countDown();
            }
        };
        addMessageListener(responseClass, tempListener, -1);
        try {
            latch.await();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        removeMessageListener(responseClass, tempListener);
    }

    public void sendPing(final Runnable runnable)
    {
        // The ping's answer is found by its id, and the runnable then runs on the event thread.
        synchronized (pendingCallbacks) {
            int n = dataSession.send(Command.PING, null);
            pendingCallbacks.put(n, new MessageListener() {
                @Override
                public void onMessage(ProfilerMessage message) {
                    FrontendUi.runOnEventThread(runnable);
                }
            });
        }
    }
    
    public void stopDataSession()
    {
        dataSession.abort();
    }

    public boolean isDisconnected()
    {
        return dataSession.isClosed();
    }

    public void applyNewSettings(Window parent)
    {
        // Inside the dialog's action: the telemetry definitions are sent, the pending change is
        // cleared, and parametersPending is set so that the following PARAMETERS_SET event closes
        // this dialog and restarts the timers.
        progressDialog = ProgressDialog.create(parent, "Please wait", false, "Applying new profiling settings ...", null, false, new Runnable() {
            @Override
            public void run() {
                requestAllTelemetry();
                pendingChange = false;
                parametersPending = true;
                // Each call takes the next revision number (3 becomes 4), which goes to the
                // session with the settings.
                revision++;
                dataSession.applySettings(frame.getSessionConfig(), revision);
            }
        }, null);
        progressDialog.setVisible(true);
    }
    
    public long getMonitorTag(int id)
    {
        // Blocks until the tag arrives; without a connection it returns 0 at once.
        CountRequest countRequest = new CountRequest();
        return countRequest.requestCount(Command.GET_MONITOR_TAG, new MonitorTagRequest(id));        
    }    

    public long getControlObjectTag(int type, String name)
    {
        CountRequest countRequest = new CountRequest();
        return countRequest.requestCount(Command.GET_CONTROL_OBJECT_TAG, new ControlObjectTagRequest(name, type));        
    }

    public boolean hasProbeLog()
    {
        return dataSession.getCallTracer().isEnabled();
    }

    /** Drops the session's recording (the call tracer's traces), before a command line export. */
    public void clearRecords()
    {
        dataSession.getCallTracer().clear();
    }

    public void clearTelemetry()
    {
        dataSession.getCallTracer().clear();
    }

    public boolean isDataSessionOpen()
    {
        return dataSession.isAlive();
    }
    
    public boolean isSessionReady() 
    {
        return dataSession != null && dataSession.getPort() > -1 && dataSession.isReady();
    }
       
    public boolean isRecording()
    {
        // With no session this reports true.
        return dataSession == null ? true : dataSession.isRecording();
    }
    
    /**
     * Re-sends the recording commands for CPU and allocation recording that are currently switched
     * on, with the current filters.
     */
    public void refreshRecordings()
    {
        frame.getStopAction().update();
        if (cpuRecording) {
            setRecordCpu(true);
        }
        if (allocRecording) {
            setRecordAlloc(true);
        }
    }
    
    public boolean isSessionStarted()
    {
        return dataSession == null ? false : dataSession.isDone();
    }

    public int getHeapLimit()
    {
        // Without a session the limit is Integer.MAX_VALUE.
        return dataSession == null ? Integer.MAX_VALUE : dataSession.getMaxHeapSize();
    }
    
    public LoadInfo getLoadSummary()
    {
        return dataSession == null ? null: dataSession.getLoadInfo();
    }

    public boolean hasAllocationData()
    {
        return dataSession == null ? false : dataSession.hasAllocationRecords();
    }
    
    public Map<Long, ThreadInfo> getObjectInfoMap()
    {
        return dataSession == null ? Collections.<Long, ThreadInfo>emptyMap() : dataSession.getThreadInfos();
    }

    public long getUptime()
    {
        return dataSession.getUptime();
    }

    public <P extends ProfilingData> P requestTypedResponse(Command request, CommandArguments options, Class<P> responseClass)
    {
        // A new SyncRequest per call, so calls on different threads each wait on their own latch.
        SyncRequest syncRequest = new SyncRequest();
        return syncRequest.requestAndAwait(request, options, responseClass);
    }

    public List<Object> queryProbeValues(String symbol)
    {
        // Both lookups give null without a session.
        return dataSession == null ? null : dataSession.getSearch().lookup(symbol);
    }

    public String queryProbeText(String symbol)
    {
        return dataSession == null ? null : dataSession.getSearch().lookup(symbol, new FilterOptions(true));
    }
    
    public MatchMode getRecordingSummary()
    {
        return dataSession == null ? MatchMode.NONE : dataSession.getMatchMode();
    }

    public MethodInfo getMemoryStats()
    {
        // BaseConnection.EMPTY stands in when no session exists.
        return dataSession == null ? BaseConnection.EMPTY : dataSession.getMethodInfo();
    }

    public SnapshotLoader.RecordedState getHeapDumpInfo()
    {
        // Only this connection type has a load table; other sessions give null.
        if (dataSession instanceof ZendeNoConnection) {
            return ((ZendeNoConnection)dataSession).getLoadTable();
        } else {
            return null;
        }
    }

    public Map<String, Probe> getProbeMap()
    {
        return dataSession.getProbes();
    }

    public boolean isProfilingInProgress()
    {
        return dataSession == null ? false : dataSession.isProfilingInProgress();
    }
    
    /**
     * Pairs a listener with its priority. Equality and hashCode go by the listener alone, while
     * the natural order goes by priority (lower first), so two entries can compare as equal
     * without being equal.
     */
    private static class ListenerEntry implements Comparable
    {
        private MessageListener listener;
        private int priority;
        
        private ListenerEntry(MessageListener listener, int priority)
        {
            this.listener = listener;
            this.priority = priority;
        }
        
        public MessageListener getListener() 
        { 
            return listener; 
        }

        public int getPriority() 
        { 
            return priority; 
        }
        
        public int comparePriority(ListenerEntry other)
        {
            return priority - other.priority;
        }
        
        @Override
        public boolean equals(Object other)
        {
            if (this == other) return true;
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            return listener == ((ListenerEntry)other).listener;
        }

        @Override
        public int hashCode() 
        { 
            return listener.hashCode(); 
        }

        @Override
        public int compareTo(Object obj) 
        { 
            return comparePriority((ListenerEntry)obj); 
        }
    }

    /**
     * Fetches one string blocking: the request is sent under this object's lock and wait()
     * releases it, and onMessage takes the same lock to notify, so an early answer cannot notify
     * before wait is reached.
     */
    private class StringFetcher implements MessageListener {
        String value;

        public void fetchString(long objectId)
        {
            // Cleared before each fetch, so a fetch without a connection leaves null, which
            // resolveStrings leaves out.
            value = null;
            synchronized (this) {
                if (connected) {
                    requestStringData(objectId, this);
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        
        public String getString()
        {
            return value;
        }

        @Override
        public void onMessage(ProfilerMessage message)
        {
            try {
                value = ((StringDataResult)message.getPayload()).getValue();
            } catch (Exception e) {
                e.printStackTrace();
                // A payload that is not a StringDataResult gives this placeholder instead of
                // leaving the caller without a value.
                value = "[Error]";
            } finally {
                synchronized (this) {
                    notifyAll();
                }
            }
        }
    }
    
    /**
     * Fetches many strings in one ToStringRequest and waits on its own monitor like StringFetcher;
     * resetConnectionState wakes it on disconnect.
     */
    private class StringBatchFetcher implements MessageListener {
        Map<Long, String> results;

        public Map<Long, String> fetchStrings(List<Long> objectIds)
        {
            try {
                synchronized (this) {
                    if (connected) {
                        ToStringRequest batch = new ToStringRequest();
                        Iterator<Long> idIt = objectIds.iterator();
                        while (idIt.hasNext()) {
                            Long id = idIt.next();
                            // Each id is added twice with false, in the form the request takes.
                            batch.add(id.longValue(), id.longValue(), false);
                        }
                        requestToString(batch, this);
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // The map is read for return before the finally block clears the field, so the
                // caller gets the received map and the next fetch starts from null.
                return results;
            } finally {
                results = null;
            }
        }

        @Override
        public void onMessage(ProfilerMessage message)
        {
            try {
                results = ((StringMapResult)message.getPayload()).getValues();
            } catch (Exception e) {
                // After a failed answer results stays null, and the waiting fetch returns null.
                e.printStackTrace();
            } finally {
                synchronized (this) {
                    notifyAll();
                }
            }
        }
    }
    
    /**
     * Sends one request and waits for an answer of the given class. It listens by class, not by
     * request id, so any answer of that class ends the wait; the listener is registered before
     * sending so a fast answer is not missed.
     */
    private class SyncRequest implements MessageListener {
        private ProfilingData response;
        private CountDownLatch latch;
        
        public <P extends ProfilingData> P requestAndAwait(Command request, CommandArguments options, Class<P> responseClass)
        {
            response = null;
            addMessageListener(responseClass, this);
            createLatch();
            dataSession.send(request, options);
            awaitResponse();
            removeMessageListener(responseClass, this);
            // After an interrupted wait, response may still be null, and the cast passes null
            // through.
            return responseClass.cast(response);
        }
        
        @Override
        public void onMessage(ProfilerMessage message)
        {
            response = message.getPayload();
            latch.countDown();
        }
        
        private void createLatch() 
        { 
            latch = new CountDownLatch(1); 
        }
        
        private void awaitResponse() 
        { 
            try { 
                latch.await(); 
            } catch (InterruptedException e) { 
                e.printStackTrace(); 
            }             
        }
    }
    
    /**
     * Sends one request and waits for its answer, matched by request id through pendingCallbacks,
     * and returns the answer's sequence value. It returns 0 without a connection or when the
     * answer has the wrong type.
     */
    private class CountRequest implements MessageListener {
        private long count;
        
        public long requestCount(Command request, CommandArguments options)
        {
            synchronized (this) {
                if (connected) {
                    // Locks this object and then pendingCallbacks; dispatchResponse removes the
                    // callback under pendingCallbacks before calling onMessage, which then takes
                    // this object's lock.
                    synchronized (pendingCallbacks) {
                        int n = dataSession.send(request, options);
                        pendingCallbacks.put(n, this);
                    }
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            return count;
        }
        
        @Override
        public void onMessage(ProfilerMessage message)
        {
            try {
                count = ((TimestampedData)message.getPayload()).getSequence();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                synchronized (this) {
                    notifyAll();
                }
            }
        }
    }
    
    /**
     * Called with the agent's load info when an attach connection comes up. It returns the run
     * parameters, or null when the user cancels or the event thread work fails.
     */
    private class ConnectingLoadInfoHandler implements LoadInfoHandler {
        private boolean closeOnReady;
        private boolean failed;

        public ConnectingLoadInfoHandler(boolean waitForReady)
        {
            // closeOnReady is the blocking flag from startAttachSession; only then does a cancel
            // here also cancel the IDE request, kill the agent and reset the connection state.
            this.closeOnReady = waitForReady;
        }
        
        @Override
        public ConnectionParameters handleLoadInfo(final LoadInfo info)
        {
            loadInfo = info;
            final SessionConfig config = frame.getSessionConfig();
            // The class paths reported by the agent are copied into the config only when the load
            // info reports some.
            if (info.hasClassPaths()) {
                config.setClassPaths(info.getClassPaths());
            }
            try {
                // The session dialog runs on the event thread while this thread waits, so failed
                // is set before it is read below.
                EventQueue.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        frame.applyEnvironment(info);
                        failed = !frame.showSessionDialog(info);
                        IdeCommunicator callback = frame.getRequestCallback();
                        AbstractProfilingRequest pendingRequest = frame.getPendingRequest();
                        if (failed && closeOnReady) {
                            // A pending IDE request is cancelled and the profiled JVM gets KILL;
                            // otherwise the IDE is only pinged.
                            if (callback != null && pendingRequest != null) {
                                callback.sendCancel(pendingRequest);
                                dataSession.send(Command.KILL);
                            }
                            SessionController.this.resetConnectionState();
                        } else {
                            if (callback != null && pendingRequest != null) {
                                callback.sendPing();
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                failed = true;
                ex.printStackTrace();
            }
            if (failed) {
                return null;
            }
            // The progress dialog closed above is shown again for the rest of the connect.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setVisible(true);
                }
            });
            return config.createRunConfig();
        }
    }

    /**
     * Used for launch sessions, whose settings dialog was already shown: only the environment is
     * applied, and a failure there is printed while the run parameters are still returned.
     */
    class ImmediateLoadInfoHandler implements LoadInfoHandler {
        @Override
        public ConnectionParameters handleLoadInfo(final LoadInfo info)
        {
            try {
                EventQueue.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        frame.applyEnvironment(info);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return frame.getSessionConfig().createRunConfig();
        }
    }
    
    /**
     * Checked by the string fetchers and CountRequest before they wait, so nothing blocks on a
     * closed connection.
     */
    private boolean connected = false;
    boolean snapshotMode = false;
    /**
     * Set only for snapshot sessions; null for live sessions.
     */
    private FileFormat sessionKind;
    private boolean heapUsageRequested = false;
    private boolean cpuRecording = false;
    private boolean allocRecording = false;
    /**
     * Written by notifyFailure and read by checkConnectionResult to choose the error text.
     */
    private ConnectionEvent.Type errorCode;
    private String errorMessage;
    /**
     * Counts applications of new settings; each is sent to the session with its number.
     */
    int revision;
    private ProcessLauncher localLauncher;
    private ExternalCommandRunner remoteLauncher;    
    /**
     * Replaced for each connect, save and settings application and never set back to null, so
     * callers check isVisible.
     */
    ProgressDialog progressDialog;
    /**
     * Null until the first session is opened; after closeDataSession it still refers to the closed
     * session.
     */
    ProfilerSession dataSession;
    private MethodMatcher viewFilter = MethodMatcher.ALL;
    /**
     * Set when this controller ends the session, so a connection loss is not reported as a JVM
     * exit.
     */
    private boolean disconnecting = false;
    FrontendWindow frame;
    private final StringFetcher stringFetcher;
    private final StringBatchFetcher batchStringFetcher;
    private boolean launchedLocally;
    /**
     * Between 1 and 10; see handleStatsResponse.
     */
    private int sampleDivisor = 1;
    private BrowserOpener browserOpener;
    /**
     * Runs the delayed process destroy in handleDisconnect and the work of runAfterRefresh.
     */
    private final Executor executor = Executors.newCachedThreadPool();
    private Timer clockTimer;
    private Timer monitorTimer;
    private Timer samplingTimer;
    private Timer telemetryTimer;
    /**
     * The TraceAware objects whose matches(key) decides which poll requests the timers send.
     */
    private final Set<TraceAware> stateListeners;
    private final Map<Class<? extends ProfilingData>, List<ListenerEntry>> messageListeners;
    private final Map<Integer, MessageListener> pendingCallbacks;
    /**
     * Replaced by resetSessionState for each session and passed to the session on creation and on
     * save.
     */
    private ProfilingState connectionState;
    private DeobfuscationOptionsPanel deobfuscationDialog;
    private HeapDumpOptionsPanel heapDumpOptionsDialog;
    /**
     * While true, progress events are not shown.
     */
    private boolean savingSnapshot;
    /**
     * Set by applyNewSettings and cleared by the PARAMETERS_SET event.
     */
    boolean parametersPending;
    /**
     * Whether the heap dump analysis may be cached next to the snapshot; loadSnapshot clears it
     * for files not on a local drive.
     */
    private boolean cacheAnalysis;
    /**
     * Set when a skippable analysis step is reported and cleared when new settings are applied.
     */
    private boolean pendingChange;
    private Set<BackgroundListener> backgroundListeners;
    /**
     * True when the snapshot was opened again; such loads never set pendingChange.
     */
    private boolean loadedFromExisting;
    private AttachDialog attachDialog;    
    private LoadInfo loadInfo;
    /**
     * Tasks queued while a progress dialog is visible. The list is cleared when its tasks run
     * and by resetSessionState.
     */
    private List<Runnable> deferredTasks = new ArrayList<Runnable>();
    /**
     * A target chosen outside the attach dialog; when set, chooseAttachTarget does not show the
     * dialog.
     */
    private JvmProcess attachableJvm;
    /**
     * Remembered from saveHprofSnapshot for opening the saved file afterwards.
     */
    private boolean hprofCompress;
    private boolean hprofVerify;
    /**
     * Set from openSnapshot's reuseSettings; it hides pending changes from isPendingUpdate.
     */
    private boolean autoRun;
    /**
     * These two flags together make the HPROF format warning appear once per session.
     */
    private boolean hprofSaving;
    private boolean heapDumpRequested;
    /**
     * Set only for SSH sessions; notifyFailure closes it.
     */
    private SshTunnel sshTunnel;
    /**
     * Default, SOCKS or tunnel factory chosen per session and passed to SessionFactory.connect.
     */
    private SocketFactory socketFactory;
}
