/*
 * Holds one profiling session's settings on top of the inherited SessionSettings: connection,
 * launch, console, path, probe and view settings. writeElement and readElement store these into
 * and read them from a JDOM element. On reading, a missing key keeps the current value, the path
 * lists are replaced and system-wide paths are appended last. prepareLaunch generates the
 * session's scripts into a per-session classes directory and returns a task that compiles them,
 * and createRunConfig packs the written XML plus profiling flags into the agent's startup config.
 * Changing the JVM configuration, Java version or stop mode deletes that directory.
 */
package com.zendeno.session;

import com.zendeno.common.viewdata.payload.ViewDataPayload;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionProvider;
import com.welneria.compiler.scripts.CompileException;
import com.welneria.framework.io.IoUtil;
import com.welneria.framework.paths.ArchiveEntry;
import com.welneria.framework.paths.DirectoryEntry;
import com.welneria.framework.paths.PathEntry;
import com.welneria.framework.paths.PathList;
import com.google.common.collect.Lists;
import com.zendeno.common.values.SessionValueSource;
import com.zendeno.core.profiling.settings.DynamicInstrumentationPolicy;
import com.zendeno.session.method.MethodList;
import com.zendeno.session.method.MethodSettings;
import com.zendeno.session.model.SettingsTableModel;
import com.zendeno.session.statistics.AllocationStatistics;
import com.zendeno.core.agent.startup.ProfilingConfig;
import com.zendeno.core.settings.profiling.ProfilingMode;
import com.zendeno.core.config.profiling.CpuMode;
import com.zendeno.core.agent.startup.StartupConfig;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.config.views.AllocationHotSpotConfig;
import com.zendeno.config.views.AllocationTreeConfig;
import com.zendeno.config.views.CallTracerConfig;
import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.config.views.MemoryViewConfig;
import com.zendeno.config.views.TelemetryViewConfig;
import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.model.view.ThreadsHistoryConfig;
import com.zendeno.model.view.ThreadsMonitorConfig;
import com.zendeno.model.view.TimeLineSettings;
import com.zendeno.session.config.RecordingProfile;
import com.zendeno.session.config.SessionPaths;
import com.zendeno.session.probe.ProbeSetting;
import com.zendeno.session.settings.BiggestObjectsSettings;
import com.zendeno.session.settings.CallGraphViewSettings;
import com.zendeno.session.settings.HeapWalkerClassesSettings;
import com.zendeno.session.settings.HeapWalkerGeneralSettings;
import com.zendeno.session.snapshots.SshConfig;
import com.zendeno.session.settings.MethodDistributionSettings;
import com.zendeno.session.settings.MonitorRecordingSettings;
import com.zendeno.session.settings.MonitorTimelineSettings;
import com.zendeno.session.settings.ReferenceViewSettings;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.classdesc.ClassPathCollector;
import com.zendeno.session.scripting.CompileContext;
import com.zendeno.session.sources.ScriptSource;
import com.zendeno.settings.ssh.SshTunnelSettings;
import com.zendeno.session.types.AttachMode;
import com.zendeno.session.types.ConnectionType;
import com.zendeno.session.types.JavaVersion;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.session.types.JdkMode;
import com.zendeno.session.types.SessionType;
import com.zendeno.session.filter.FilterSettings;
import com.zendeno.session.types.SyncMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Simple bean class with session settings.  Present reset method.  Transient configLoaded property.
 */
public class SessionConfig extends SessionSettings implements DefinitionProvider<ClassTarget>, ChoiceHolder, ClassPathProvider, SessionValueSource, Session
{
    /** How the session's CPU data is recorded; the views leave out what sampling can't give. */
    private ProfilingMode profilingMode = ProfilingMode.INSTRUMENTATION;

    /**
     * Starts as INSTRUMENTATION; getRecordingType and getInstrumentationPolicy are both derived
     * from it, so switching to SAMPLING changes the former to its sampling value and makes the
     * latter null.
     */
    public ProfilingMode getProfilingMode() {
        return profilingMode;
    }

    public void setProfilingMode(ProfilingMode profilingMode) {
        this.profilingMode = profilingMode;
    }

    /** The names the session's view filters hold, by the filter key of their view. */
    private final ViewFilters filterStore = new ViewFilters();

    /**
     * Always the same store, and it is not part of viewSettings: writeElement saves it and
     * readElement loads it directly on the session element.
     */
    public ViewFilters getFilterStore() {
        return filterStore;
    }

    /**
     * The profiling mode as the views ask for it: sampling, or dynamic instrumentation.
     */
    public com.zendeno.core.session.config.ProbeData getRecordingType() {
        // Any mode other than SAMPLING, INSTRUMENTATION included, maps to DYNAMIC_INSTRUMENTATION.
        return profilingMode == ProfilingMode.SAMPLING ? com.zendeno.core.session.config.ProbeData.SAMPLING
            : com.zendeno.core.session.config.ProbeData.DYNAMIC_INSTRUMENTATION;
    }

    /**
     * How the thread CPU times of the session are measured: estimated from the samples, the one
     * mode there is.
     */
    public CpuMode getCpuMode() {
        return CpuMode.ESTIMATED_CPU;
    }

    /**
     * Final and filled in place: readElement loads it from the ignoredMethods child only when that
     * child exists, so otherwise the methods already held stay.
     */
    private final MethodList ignoredMethods = new MethodList();
    /**
     * Loaded the same way from the exceptionalMethods child, which writeElement always writes.
     */
    private final MethodSettings methodSettings = new MethodSettings();
    /**
     * Handed out as the live map and never written by writeElement, so overrides put here are not
     * stored with the session.
     */
    private final Map<String, Object> settingsOverrides = new HashMap<String, Object>();
    /**
     * A plain list: registering a listener twice keeps two entries, and removeSettingsListener
     * drops only the first equal one.
     */
    private final List<SettingsListener> settingsListeners = new ArrayList<SettingsListener>();
    private boolean callRecording = true;
    private boolean monitorContention = true;
    private String comment = "";
    private String changeNote = "";
    private boolean externallyStarted = false;
    /**
     * Each of these four models answers with its fixed key and a null payload, built by
     * tableModel.
     */
    private final SettingsTableModel argumentsModel = tableModel("arguments");
    private final SettingsTableModel mainClassModel = tableModel("mainClass");
    private final SettingsTableModel sourcePathModel = tableModel("sourcePath");
    private final SettingsTableModel libraryPathModel = tableModel("libraryPath");
    private final AllocationStatistics allocationStatistics = new AllocationStatistics();

    /**
     * Seconds between two telemetry samples: the agent samples its telemetries once a second
     * ({@code Sampler.INTERVAL}).
     */
    public int getSamplingInterval() {
        return 1;
    }

    /**
     * Seconds between two updates of the class list.
     */
    public int getUpdateInterval() {
        return 5;
    }

    /**
     * The heap size, in MB, that the session asks for (no VM argument sets one: 0).
     */
    public int getHeapSize() {
        return 0;
    }

    /**
     * The methods whose calls the call trees leave out, saved with the session.
     */
    public MethodList getIgnoredMethods() {
        return ignoredMethods;
    }

    /**
     * The exceptional methods of the session, saved with it.
     */
    public MethodSettings getMethodSettings() {
        return methodSettings;
    }

    /**
     * Agent settings set by name over the session's own (none unless put here).
     */
    public Map<String, Object> getSettingsOverrides() {
        return settingsOverrides;
    }

    /**
     * The heap walker's options of the reference views (its general settings).
     */
    public HeapWalkerGeneralSettings getHeapWalkerOptions() {
        return heapWalkerGeneralSettings;
    }

    /**
     * Dynamic instrumentation for an instrumenting session; none when the session samples.
     */
    public DynamicInstrumentationPolicy getInstrumentationPolicy() {
        // Returns null exactly when getRecordingType reports sampling, so callers must handle null
        // for sampling sessions.
        return profilingMode == ProfilingMode.SAMPLING ? null : DynamicInstrumentationPolicy.DYNAMIC_INSTRUMENTATION;
    }

    /**
     * Whether the call tracer records exceptions too: it does when the session's exception
     * probe is enabled.
     */
    public boolean getTraceOptions() {
        // A session without an exceptions probe setting gives false here, unlike isEnabled, which
        // takes a missing setting as on.
        ProbeSetting setting = getProbeSetting(ProbeData.EXCEPTIONS.getId());
        return setting != null && setting.isEnabled();
    }

    /**
     * The session is where its values come from.
     */
    public SessionValueSource getValueSource() {
        return this;
    }

    /**
     * Whether the built-in probe of agent id {@code probeId} is on in the session's settings: a
     * probe that the session holds no setting for is on, as the probe list and the agent take it
     * (the hidden request tracking interceptor, -9, has none).
     */
    public boolean isEnabled(int probeId) {
        ProbeSetting setting = getProbeSetting(probeId);
        // The setting is null when no ProbeData carries this agent id or the session stores
        // nothing under the probe's string id; both count as on.
        return setting == null || setting.isEnabled();
    }

    /**
     * Whether the probe records payloads into the call tree: it is on and annotates.
     */
    public boolean isPayloadRecordingEnabled(int probeId) {
        ProbeSetting setting = getProbeSetting(probeId);
        // All three must hold, so a missing setting means no payloads even though isEnabled would
        // report the probe as on.
        return setting != null && setting.isEnabled() && setting.isAnnotate();
    }

    /**
     * Maps the numeric agent id to the probe's string id by scanning ProbeData in order, then
     * looks the setting up by that string id; the first probe with a matching agent id wins, and
     * an id that no probe has gives null.
     */
    private ProbeSetting getProbeSetting(int probeId) {
        for (ProbeData probe : ProbeData.values()) {
            if (probe.getProbeId() == probeId) {
                return getProbeSetting(probe.getId());
            }
        }
        return null;
    }

    public boolean isCallRecording() {
        return callRecording;
    }

    public void setCallRecording(boolean callRecording) {
        this.callRecording = callRecording;
    }

    public boolean isMonitorContention() {
        return monitorContention;
    }

    public void setMonitorContention(boolean monitorContention) {
        this.monitorContention = monitorContention;
    }

    /**
     * Whether the session records anything when it starts (its recording profile).
     */
    public boolean isRecording() {
        return isRecordingEnabled();
    }

    /**
     * Whether the session's allocations are recorded with their times, which the chronological
     * views need.
     */
    public boolean hasChronoData() {
        return isRecordAlloc();
    }

    /**
     * The session's settings are saved: it is one of the start center's sessions.
     */
    public boolean isPersistent() {
        // Decided by the sessions list's contains, so it follows that list's equality; a session
        // not yet added reports false.
        return AppContext.getInstance().getSessions().contains(this);
    }

    /**
     * Flags of a session as a window holds it; a session config as such is open, active, live
     * and writable, and takes events.
     */
    public boolean isReadOnly() {
        return false;
    }

    public boolean isClosed() {
        return false;
    }

    public boolean isInactive() {
        return false;
    }

    public boolean isSnapshot() {
        return false;
    }

    public boolean isIgnoringEvents() {
        return false;
    }

    public boolean isAutoTuningEnabled() {
        return false;
    }

    /**
     * The session's position among the start center's sessions (0 when it is not one of them)
     * and how many there are.
     */
    public int getIndex() {
        // indexOf gives -1 for a session outside the list and max clamps it to 0, so such a
        // session and the first one both report 0.
        return Math.max(0, AppContext.getInstance().getSessions().indexOf(this));
    }

    public int getCount() {
        return AppContext.getInstance().getSessions().size();
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * What was last changed, told when the changed settings are applied.
     */
    public void setChangeNote(String changeNote) {
        this.changeNote = changeNote;
    }

    /**
     * Whether the session was started from outside (an IDE or the command line).
     */
    public void setExternallyStarted(boolean externallyStarted) {
        this.externallyStarted = externallyStarted;
    }

    public void addSettingsListener(SettingsListener listener) {
        settingsListeners.add(listener);
    }

    public void removeSettingsListener(SettingsListener listener) {
        settingsListeners.remove(listener);
    }

    /**
     * The tables of the session's arguments, main class, source path and library path that an
     * analysis node shows.
     */
    public SettingsTableModel getArgumentsModel() {
        return argumentsModel;
    }

    public SettingsTableModel getMainClassModel() {
        return mainClassModel;
    }

    public SettingsTableModel getSourcePathModel() {
        return sourcePathModel;
    }

    public SettingsTableModel getLibraryPathModel() {
        return libraryPathModel;
    }

    public AllocationStatistics getAllocationStatistics() {
        return allocationStatistics;
    }

    /** The session records with its own settings. */
    @Override
    public SessionConfig getTracerConfig() {
        return this;
    }

    /**
     * The session's profiling settings (the settings part of the session, without its connection),
     * which a launch hands to the JVM mode's argument customizer.
     */
    public SessionSettings getProfilingSettings() {
        return this;
    }

    /** The session's settings, in which the settings of its views are found (findSection). */
    public SessionConfig getSettings() {
        return this;
    }

    /** The settings of the session's view that are of the given class, null where none are. */
    public ViewSettings findSection(Class<?> type) {
        for (ViewSettings settings : viewSettings) {
            // Compares classes exactly, so settings of a subclass of type do not match, and the
            // first match in viewSettings order wins.
            if (settings.getClass() == type) {
                return settings;
            }
        }
        return null;
    }

    /**
     * Imports settings in their text form (what {@link #getConfiguration} gives): the session takes
     * them over and keeps its own id and name.
     */
    public void readText(String text) {
        // applyConfiguration may set the id and name of the imported text, so both are saved first
        // and restored after; the id also names the session's classes directory.
        String id = getId();
        String name = getName();
        applyConfiguration(text);
        setId(id);
        setName(name);
    }

    /**
     * A copy of the session's settings as they are now (what an export of the settings keeps).
     */
    public SessionSettings getCurrentSettings() {
        // The copy is a new SessionSettings, not a SessionConfig, filled from what saveState
        // records, so this class's own fields are not carried over.
        SessionSettings settings = new SessionSettings();
        settings.restoreState(saveState());
        return settings;
    }

	/**
	 * Initial timeout of every new session, kept until readElement finds a stored timeout.
	 */
	public static final int DEFAULT_TIMEOUT = 20;
	
	/**
	 * Initial port for the SOCKS proxy, the usual SOCKS port; useSocks starts off, so it is only
	 * used once enabled.
	 */
	public static final int DEFAULT_SOCKS_PORT = 1080;
	
	/**
	 * Names under which writeElement stores each setting and readElement finds it again; renaming
	 * one leaves values saved under the old name unread, so those fields keep their defaults.
	 */
	private static final String TYPE_KEY = "type";

	private static final String REMOTE_TYPE_KEY = "remoteType";

	private static final String HOST_KEY = "host";

	private static final String PORT_KEY = "port";
	
	private static final String TIMEOUT_KEY = "timeout";
	
	private static final String EXECUTE_START_COMMAND_KEY = "isExecuteStartCommand";

	private static final String START_COMMAND_KEY = "startCommand";

	private static final String EXECUTE_STOP_COMMAND_KEY = "isExecuteStopCommand";

	private static final String STOP_COMMAND_KEY = "stopCommand";

	private static final String JVM_CONFIGURATION_ID_KEY = "jvmConfigurationId";
	
	private static final String WORKING_DIRECTORY_KEY = "workingDirectory";
	
	private static final String STARTUP_WORKING_DIRECTORY_KEY = "isStartupWorkingDirectory";

	private static final String OPEN_BROWSER_KEY = "openBrowser";
	
	private static final String BROWSER_URL_KEY = "browserUrl";
	
	private static final String VM_ARGUMENTS_KEY = "vmArguments";
	
	private static final String MAIN_CLASS_KEY = "mainClass";

	private static final String ARGUMENTS_KEY = "arguments";
	
	private static final String SHOW_UNPROFILED_JVMS_KEY = "showUnprofiledJvms";

	private static final String SHOW_PROFILED_JVMS_KEY = "showProfiledJvms";

	private static final String SHOW_BUSY_JVMS_KEY = "showBusyJvms";
	
	private static final String APPLET_URL_KEY = "appletURL";

	private static final String JNLP_URL_KEY = "jnlpURL";

	private static final String JWS_DIR_KEY = "jwsDir";
	
	private static final String CONSOLE_BUFFER_SIZE_KEY = "consoleBufferSize";

	private static final String NATIVE_CONSOLE_KEY = "nativeConsole";
	
	private static final String CONSOLE_SIZE_WIDTH_KEY = "consoleSizeWidth";

	private static final String CONSOLE_SIZE_HEIGHT_KEY = "consoleSizeHeight";
	
	private static final String CONFIG_SYNC_MODE_KEY = "configSyncMode";

	private static final String CONFIG_SYNC_COPY_TARGET_KEY = "configSyncCopyTarget";
	
	private static final String CONFIG_SYNC_COMMAND_KEY = "configSyncCommand";
	
	private static final String HIDDEN_KEY = "hidden";
	
	private static final String NEXT_SCRIPT_ID_KEY = "nextScriptId";
	
	private static final String USE_SOCKS_KEY = "useSocks";
	
	private static final String SOCKS_HOST_KEY = "socksHost";
	
	private static final String SOCKS_PORT_KEY = "socksPort";
	
	/**
	 * Name pairs for the string lists: the first names the list, the second each entry, as
	 * writeStringList and readStringList take them.
	 */
	private static final String CLASS_PATH_KEY = "classPath";

	private static final String CLASS_PATH_ENTRY_KEY = "classPathEntry";

	private static final String SOURCE_PATH_KEY = "sourcePath";

	private static final String SOURCE_PATH_ENTRY_KEY = "sourcePathEntry";

	private static final String LIBRARY_PATH_KEY = "libraryPath";

	private static final String LIBRARY_PATH_ENTRY_KEY = "libraryPathEntry";

	private static final String RECENT_ENTRIES_KEY = "recentEntries";

	private static final String RECENT_ENTRY_KEY = "recentEntry";

	private static final String AUTO_UPDATE_ALLOCATIONS_KEY = "autoUpdateAllocations";

	private static final String CALL_RECORDING_KEY = "callRecording";

	private static final String MONITOR_CONTENTION_KEY = "monitorContention";

	private static final String COMMENT_KEY = "comment";

	/**
	 * Names of the child elements for ignoredMethods and methodSettings; readElement loads each
	 * only when its child is present.
	 */
	private static final String IGNORED_METHODS_KEY = "ignoredMethods";

	private static final String EXCEPTIONAL_METHODS_KEY = "exceptionalMethods";
	
	private static final String SSH_KEY = "ssh";

	private static final String CLASSES_KEY = "classes";

	/**
	 * Name of the single element that all entries of viewSettings write into and read from.
	 */
	private static final String VIEW_SETTINGS_KEY = "viewSettings";
	
	
    /**
     * Defaults a new session starts with; readElement keeps each of them when its key is missing,
     * except sessionType, which then becomes UNKNOWN.
     */
    private SessionType sessionType = SessionType.LOCAL_ATTACH;
	private ConnectionType remoteType = ConnectionType.DIRECT;
	private String host = "127.0.0.1";
	private int port = 8849;
	private int timeout = DEFAULT_TIMEOUT;
    private boolean executeStartCommand = false;
    private String startCommand = "";
    private boolean executeStopCommand = false;
    private String stopCommand = "";
    private boolean showUnprofiledJvms = true;
    private boolean showProfiledJvms = true;
    private boolean showBusyJvms = true;
    private String appletUrl = "";
    private String jnlpUrl = "";
    private String jwsDir = "";
    private String jvmConfigurationId = "";
    private String workingDirectory = "";
    private boolean startupWorkingDirectory = true;
    private boolean openBrowser = false;
    private String browserUrl = "";
    private String vmArguments = "";
    private String mainClass = "";
    private String arguments = "";
    private int consoleBufferSize = 1000;
    private boolean nativeConsole = false;
    private int consoleSizeWidth = 80;
    private int consoleSizeHeight = 25;
    private SyncMode configSyncMode = SyncMode.MANUAL;
    private String configSyncCopyTarget = "";
    private String configSyncCommand = "";
    /**
     * Seeds the compile context in prepareLaunch, which stores the context's next id back, and it
     * is saved, so numbering continues from where the last launch stopped.
     */
    private int nextScriptId = 1;
    
    /**
     * setClassPaths, setSourcePaths and setLibraryPaths store the caller's list itself, so
     * readElement's clear and mergeProjectPaths's appends also change a list that was handed in.
     */
    private List<String> classPaths = new ArrayList<String>();
    private List<String> sourcePaths = new ArrayList<String>();
    private List<String> libraryPaths = new ArrayList<String>();
    /** The class names last chosen in the overhead hot spots dialog, most recent first. */
    private List<String> recentEntries = new ArrayList<String>();
    /** Whether the allocation views update their data by themselves. */
    private boolean autoUpdateAllocations = false;
    
    /**
     * setSshConfig replaces the instance; readElement reads into whichever instance is current,
     * and reset detects known hosts on it.
     */
    private SshTunnelSettings sshConfig = new SshTunnelSettings();
    private boolean useSocks = false;
    private String socksHost = "";
    private int socksPort = DEFAULT_SOCKS_PORT;
    
    private boolean hidden = false;

    /**
     * The settings of the session's views, written together into one viewSettings element.
     */
    private final CallNodeSettings callTreeSettings = new CallNodeSettings("callTree");
    private final CallNodeSettings hotSpotSettings = new CallNodeSettings("hotSpots");
    private final CallNodeSettings probeHotSpotSettings = new CallNodeSettings("probeHotSpots");
    private final CallGraphViewSettings callGraphSettings = new CallGraphViewSettings();
    private final CallTracerConfig callTracerConfig = new CallTracerConfig();
    private final MethodDistributionSettings methodDistributionSettings = new MethodDistributionSettings();
    private final MemoryViewConfig memoryViewConfig = new MemoryViewConfig();
    private final AllocationTreeConfig allocationTreeConfig = new AllocationTreeConfig("allocationTree");
    private final AllocationTreeConfig secondaryAllocationTreeConfig = new AllocationTreeConfig("secondaryAllocationTree");
    private final AllocationHotSpotConfig allocationHotSpotConfig = new AllocationHotSpotConfig();
    private final ChartViewConfig classTrackerConfig = new ChartViewConfig("classTracker");
    private final ChartViewConfig defaultChartConfig = new ChartViewConfig("defaultChart");
    private final TelemetryViewConfig telemetryViewConfig = new TelemetryViewConfig("telemetry");
    private final TelemetryViewConfig probeTelemetrySettings = new TelemetryViewConfig("probeTelemetries");
    private final TelemetryViewConfig probeTrackerSettings = new TelemetryViewConfig("probeTracker");
    private final TimeLineSettings probeTimeLineSettings = new TimeLineSettings("probeTimeLine");
    private final ThreadsHistoryConfig threadsHistoryConfig = new ThreadsHistoryConfig();
    private final ThreadsMonitorConfig threadsMonitorConfig = new ThreadsMonitorConfig();
    private final MonitorRecordingSettings monitorRecordingSettings = new MonitorRecordingSettings();
    private final MonitorTimelineSettings monitorTimelineSettings = new MonitorTimelineSettings();
    private final HeapWalkerGeneralSettings heapWalkerGeneralSettings = new HeapWalkerGeneralSettings();
    private final HeapWalkerClassesSettings heapWalkerClassesSettings = new HeapWalkerClassesSettings();
    private final SshConfig heapWalkerSelectionSettings = new SshConfig();
    private final BiggestObjectsSettings biggestObjectsSettings = new BiggestObjectsSettings();
    private final ReferenceViewSettings referenceViewSettings = new ReferenceViewSettings();
    /**
     * Fixed order in which writeViewSettings writes and readViewSettings reads; List.of makes it
     * immutable, so a new view settings field must be listed here too to be saved, copied and
     * found by findSection.
     */
    private final List<ViewSettings> viewSettings = List.of(callTreeSettings,
        hotSpotSettings,
        probeHotSpotSettings,
        callGraphSettings,
        callTracerConfig,
        methodDistributionSettings,
        memoryViewConfig,
        allocationTreeConfig,
        secondaryAllocationTreeConfig,
        allocationHotSpotConfig,
        classTrackerConfig,
        defaultChartConfig,
        telemetryViewConfig,
        probeTelemetrySettings,
        probeTrackerSettings,
        probeTimeLineSettings,
        threadsHistoryConfig,
        threadsMonitorConfig,
        monitorRecordingSettings,
        monitorTimelineSettings,
        heapWalkerGeneralSettings,
        heapWalkerClassesSettings,
        heapWalkerSelectionSettings,
        biggestObjectsSettings,
        referenceViewSettings);
    
    /**
     * Never written by writeElement, so it only lives in memory; transient only keeps it out of
     * Java serialization as well.
     */
    private transient boolean configLoaded = false;

	
	/**
	 * Creates a path list from a list of path strings.
	 */
	public static PathList buildPathList(List<String> paths)
	{
		PathList root = new PathList();
		
		for (String path : paths)
		{
			// A path that is not an existing directory, including one that does not exist, becomes
			// an ArchiveEntry.
			File file = resolvePath(path);
			
			PathEntry item;
			
			if (file.isDirectory())
			{
				item = new DirectoryEntry();
			}
			else
			{
				item = new ArchiveEntry();
			}
			
			item.setPath(file.getPath());
			// Entries keep the order of paths, and an empty list gives an empty PathList.
			root.addEntry(item);
		}
		
		return root;
	}	

	
    /**
     * MANUAL takes the Java version's name, AUTO takes the first three characters of a JDK home,
     * and any other mode throws with the mode's name; both AUTO branches need a home path of at
     * least three characters.
     */
    public static String resolveRoot(JdkMode stopMode, JavaVersion javaVersion, SessionType sessionType, String jdkVersion)
    {
		switch (stopMode)
		{
		case MANUAL:
			return javaVersion.getName();

		case AUTO:
			if (sessionType.getMode() == AttachMode.LAUNCH)
			{
				// jdkVersion is looked up as a JDK id in the general settings; an unknown id falls
				// through to this VM's home below.
				JdkInstall currentConfig = AppContext.getInstance().getGeneralSettings().findJdk(jdkVersion);
				if (currentConfig != null)
				{
					String jdkHome = currentConfig.getJavaHome();
					// For example, a JDK home of C:\Java\jdk gives C:\.
					String jdkRoot = jdkHome.substring(0, 3);

					return jdkRoot;
				}
			}

			// Reached for AUTO when the session does not launch, or when its JDK id is unknown.
			String userRoot = System.getProperty("java.home");
			userRoot = userRoot.substring(0, 3);

			return userRoot;

		default:
			throw new RuntimeException(stopMode.toString());
		}
    }

	
    /**
     * Creates a new session that uses the default JVM configuration id of the system configuration, if present.
     */
    public SessionConfig()
    {
    	// Field initializers have already run, so the id set below replaces the empty default;
    	// without systemConfig the id stays empty.
    	setName("New session");
    	
    	if (systemConfig != null)
    	{
    		jvmConfigurationId = systemConfig.getDefaultJdkId();
    	}
    }	
    
        
    /**
     * Restores default session settings.
     */
    @Override
    public void reset()
    {
		// The inherited reset runs first, then known hosts are detected on the SSH settings
		// instance currently held.
		super.reset();
		sshConfig.detectKnownHosts();
    }

    public SessionType getSessionType()
    {
		return sessionType;
	}


	public void setSessionType(SessionType sessionType)
	{
		this.sessionType = sessionType;
	}


	public ConnectionType getRemoteType()
	{
		return remoteType;
	}


	public void setRemoteType(ConnectionType remoteType)
	{
		this.remoteType = remoteType;
	}


	public String getHost()
    {
        return host;
    }


    public void setHost(String host)
    {
		this.host = host;
	}


	public int getPort()
    {
        return port;
    }


    public void setPort(int port)
    {
		this.port = port;
	}


	public int getTimeout()
	{
		return timeout;
	}


	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}


	public boolean isExecuteStartCommand()
    {
        return executeStartCommand;
    }


    public void setExecuteStartCommand(boolean executeStartCommand)
    {
        this.executeStartCommand = executeStartCommand;
    }


    public boolean isExecuteStopCommand()
    {
        return executeStopCommand;
    }


    public void setExecuteStopCommand(boolean executeStopCommand)
    {
        this.executeStopCommand = executeStopCommand;
    }


    public String getStopCommand()
    {
        return stopCommand;
    }


    public void setStopCommand(String stopCommand)
    {
		this.stopCommand = stopCommand;
	}


	public String getStartCommand()
    {
		return startCommand;
	}


	public void setStartCommand(String startCommand)
	{
		this.startCommand = startCommand;
	}


	public boolean isShowUnprofiledJvms()
    {
        return showUnprofiledJvms;
    }


    public void setShowUnprofiledJvms(boolean showUnprofiledJvms)
    {
		this.showUnprofiledJvms = showUnprofiledJvms;
	}


	public boolean isShowProfiledJvms()
	{
		return showProfiledJvms;
	}


	public void setShowProfiledJvms(boolean showProfiledJvms)
	{
		this.showProfiledJvms = showProfiledJvms;
	}


	public boolean isShowBusyJvms()
    {
        return showBusyJvms;
    }


    public void setShowBusyJvms(boolean showBusyJvms)
    {
		this.showBusyJvms = showBusyJvms;
	}


	public String getAppletUrl()
    {
		return appletUrl;
	}


	public void setAppletUrl(String appletUrl)
	{
		this.appletUrl = appletUrl;
	}


	public String getJnlpUrl()
	{
		return jnlpUrl;
	}


	public void setJnlpUrl(String jnlpUrl)
	{
		this.jnlpUrl = jnlpUrl;
	}


	public String getJwsDir()
	{
		return jwsDir;
	}


	public void setJwsDir(String jwsDir)
	{
		this.jwsDir = jwsDir;
	}
	
	
    public String getJvmConfigurationId()
    {
        return jvmConfigurationId;
    }


    /**
     * Sets the id of JvmConfiguration. A changed id deletes the compiled class files.
     * @param jvmConfigurationId : JRE id
     */
    public void setJvmConfigurationId(String jvmConfigurationId)
    {
        // Compared before the assignment so only a real change deletes the compiled scripts;
        // setting the same id again keeps them, while null counts as a change.
        if (!this.jvmConfigurationId.equals(jvmConfigurationId))
        {
    		deleteClassFiles();
        }		
        
        this.jvmConfigurationId = jvmConfigurationId;
    }


	public String getWorkingDirectory()
	{
		return workingDirectory;
	}


	public void setWorkingDirectory(String workingDirectory)
	{
		this.workingDirectory = workingDirectory;
	}


	public boolean isStartupWorkingDirectory()
	{
		return startupWorkingDirectory;
	}


	public void setStartupWorkingDirectory(boolean startupWorkingDirectory)
	{
		this.startupWorkingDirectory = startupWorkingDirectory;
	}


	public boolean isOpenBrowser()
    {
        return openBrowser;
    }


    public void setOpenBrowser(boolean openBrowser)
    {
        this.openBrowser = openBrowser;
    }


    public String getBrowserUrl()
	{
		return browserUrl;
	}


	public void setBrowserUrl(String browserUrl)
	{
		this.browserUrl = browserUrl;
	}


	public String getVmArguments()
	{
		return vmArguments;
	}


	public void setVmArguments(String vmArguments)
	{
		this.vmArguments = vmArguments;
	}


	public String getMainClass()
	{
		return mainClass;
	}


	public void setMainClass(String mainClass)
	{
		this.mainClass = mainClass;
	}


	public String getArguments()
	{
		return arguments;
	}


	public void setArguments(String arguments)
	{
		this.arguments = arguments;
	}


	public int getConsoleBufferSize()
	{
		return consoleBufferSize;
	}


	public void setConsoleBufferSize(int consoleBufferSize)
	{
		this.consoleBufferSize = consoleBufferSize;
	}


	public boolean isNativeConsole()
	{
		return nativeConsole;
	}


	public void setNativeConsole(boolean nativeConsole)
	{
		this.nativeConsole = nativeConsole;
	}


	public int getConsoleSizeWidth()
	{
		return consoleSizeWidth;
	}


	public void setConsoleSizeWidth(int consoleSizeWidth)
	{
		this.consoleSizeWidth = consoleSizeWidth;
	}


	public int getConsoleSizeHeight()
	{
		return consoleSizeHeight;
	}


	public void setConsoleSizeHeight(int consoleSizeHeight)
	{
		this.consoleSizeHeight = consoleSizeHeight;
	}


	public SyncMode getConfigSyncMode()
	{
		return configSyncMode;
	}


	public void setConfigSyncMode(SyncMode configSyncMode)
	{
		this.configSyncMode = configSyncMode;
	}


	public String getConfigSyncCopyTarget()
	{
		return configSyncCopyTarget;
	}


	public void setConfigSyncCopyTarget(String configSyncTarget)
	{
		this.configSyncCopyTarget = configSyncTarget;
	}


	public String getConfigSyncCommand()
	{
		return configSyncCommand;
	}


	public void setConfigSyncCommand(String configSyncCommand)
	{
		this.configSyncCommand = configSyncCommand;
	}


	/**
	 * Returns the live list rather than a copy, so edits by callers change the session, and
	 * getClassPathContainer reads it as it is.
	 */
	@Override
	public List<String> getClassPaths()
	{
		return classPaths;
	}


	public void setClassPaths(List<String> classPaths)
	{
		this.classPaths = classPaths;
	}


	public List<String> getSourcePaths()
	{
		return sourcePaths;
	}


	public void setSourcePaths(List<String> sourcePaths)
	{
		this.sourcePaths = sourcePaths;
	}


	public List<String> getLibraryPaths()
	{
		return libraryPaths;
	}


	public void setLibraryPaths(List<String> libraryPaths)
	{
		this.libraryPaths = libraryPaths;
	}


	/**
	 * Returns true if session config is hidden.
	 */
	public boolean isHidden()
	{
		return hidden;
	}


	/**
	 * Allows the set hidden status of configs.
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	
	public SshTunnelSettings getSshConfig()
	{
		return sshConfig;
	}


	public void setSshConfig(SshTunnelSettings sshConfig)
	{
		this.sshConfig = sshConfig;
	}

	public CallNodeSettings getCallTreeSettings()
	{
		return callTreeSettings;
	}

	public CallNodeSettings getHotSpotSettings()
	{
		return hotSpotSettings;
	}

	public CallNodeSettings getProbeHotSpotSettings()
	{
		return probeHotSpotSettings;
	}

	public CallGraphViewSettings getCallGraphSettings()
	{
		return callGraphSettings;
	}

	public CallTracerConfig getCallTracerConfig()
	{
		return callTracerConfig;
	}

	public MethodDistributionSettings getMethodDistributionSettings()
	{
		return methodDistributionSettings;
	}

	public MemoryViewConfig getMemoryViewConfig()
	{
		return memoryViewConfig;
	}

	public AllocationTreeConfig getAllocationTreeConfig()
	{
		return allocationTreeConfig;
	}

	public AllocationTreeConfig getSecondaryAllocationTreeConfig()
	{
		return secondaryAllocationTreeConfig;
	}

	public AllocationHotSpotConfig getAllocationHotSpotConfig()
	{
		return allocationHotSpotConfig;
	}

	public ChartViewConfig getClassTrackerConfig()
	{
		return classTrackerConfig;
	}

	public ChartViewConfig getDefaultChartConfig()
	{
		return defaultChartConfig;
	}

	public TelemetryViewConfig getTelemetryViewConfig()
	{
		return telemetryViewConfig;
	}

	public TelemetryViewConfig getProbeTelemetryComparisonSettings()
	{
		return probeTelemetrySettings;
	}

	public TelemetryViewConfig getProbeTrackerSettings()
	{
		return probeTrackerSettings;
	}

	public TimeLineSettings getProbeTimeLineSettings()
	{
		return probeTimeLineSettings;
	}

	public ThreadsHistoryConfig getThreadsHistoryConfig()
	{
		return threadsHistoryConfig;
	}

	public ThreadsMonitorConfig getThreadsMonitorConfig()
	{
		return threadsMonitorConfig;
	}

	public MonitorRecordingSettings getMonitorRecordingSettings()
	{
		return monitorRecordingSettings;
	}

	public MonitorTimelineSettings getMonitorTimelineSettings()
	{
		return monitorTimelineSettings;
	}

	public HeapWalkerGeneralSettings getHeapWalkerGeneralSettings()
	{
		return heapWalkerGeneralSettings;
	}

	public HeapWalkerClassesSettings getHeapWalkerClassesSettings()
	{
		return heapWalkerClassesSettings;
	}

	public SshConfig getHeapWalkerSelectionSettings()
	{
		return heapWalkerSelectionSettings;
	}

	public BiggestObjectsSettings getBiggestObjectsSettings()
	{
		return biggestObjectsSettings;
	}

	public ReferenceViewSettings getReferenceViewSettings()
	{
		return referenceViewSettings;
	}

	/** The reference view settings, as the reference tree's renderers read them. */
	public ReferenceViewSettings getReferenceDisplay()
	{
		// Same instance as getReferenceViewSettings, so changes through either are seen by both.
		return referenceViewSettings;
	}


	public List<String> getRecentEntries()
	{
		return recentEntries;
	}

	public void setRecentEntries(List<String> recentEntries)
	{
		// Copied, unlike the path setters, so readElement's clear never touches the caller's list;
		// a null argument throws.
		this.recentEntries = new ArrayList<String>(recentEntries);
	}

	public boolean isAutoUpdateAllocations()
	{
		return autoUpdateAllocations;
	}

	public void setAutoUpdateAllocations(boolean autoUpdateAllocations)
	{
		this.autoUpdateAllocations = autoUpdateAllocations;
	}

	public boolean isUseSocks()
	{
		return useSocks;
	}


	public void setUseSocks(boolean useSocks)
	{
		this.useSocks = useSocks;
	}


	public String getSocksHost()
	{
		return socksHost;
	}


	public void setSocksHost(String socksHost)
	{
		this.socksHost = socksHost;
	}


	public int getSocksPort()
	{
		return socksPort;
	}


	public void setSocksPort(int socksPort)
	{
		this.socksPort = socksPort;
	}


	// --------------------------
	// XML persistence
	// --------------------------
	
	@Override
	public void writeElement(Element parentEl)
	{
		// Inherited settings go first into the same element, then this class's keys; the ssh,
		// ignoredMethods, exceptionalMethods and viewSettings children follow, and the filter
		// store writes onto the element itself.
		super.writeElement(parentEl);

		writeEnum(parentEl, TYPE_KEY, sessionType);
		writeEnum(parentEl, REMOTE_TYPE_KEY, remoteType);
		writeBoolean(parentEl, HIDDEN_KEY, hidden);
		writeString(parentEl, HOST_KEY, host);
		writeInt(parentEl, PORT_KEY, port);
		writeInt(parentEl, TIMEOUT_KEY, timeout);
		writeBoolean(parentEl, EXECUTE_START_COMMAND_KEY, executeStartCommand);
		writeString(parentEl, START_COMMAND_KEY, startCommand);
		writeBoolean(parentEl, EXECUTE_STOP_COMMAND_KEY, executeStopCommand);
		writeString(parentEl, STOP_COMMAND_KEY, stopCommand);
		writeString(parentEl, JVM_CONFIGURATION_ID_KEY, jvmConfigurationId);
		writeString(parentEl, WORKING_DIRECTORY_KEY, workingDirectory);
		writeBoolean(parentEl, STARTUP_WORKING_DIRECTORY_KEY, startupWorkingDirectory);
		writeBoolean(parentEl, OPEN_BROWSER_KEY, openBrowser);
		writeString(parentEl, BROWSER_URL_KEY, browserUrl);
		writeString(parentEl, VM_ARGUMENTS_KEY, vmArguments);
		writeString(parentEl, MAIN_CLASS_KEY, mainClass);
		writeString(parentEl, ARGUMENTS_KEY, arguments);
		writeInt(parentEl, CONSOLE_BUFFER_SIZE_KEY, consoleBufferSize);
		writeBoolean(parentEl, NATIVE_CONSOLE_KEY, nativeConsole);
		writeInt(parentEl, CONSOLE_SIZE_WIDTH_KEY, consoleSizeWidth);
		writeInt(parentEl, CONSOLE_SIZE_HEIGHT_KEY, consoleSizeHeight);
		writeEnum(parentEl, CONFIG_SYNC_MODE_KEY, configSyncMode);
		// Written as text rather than as a string; readElement reads it back with readText to
		// match.
		writeText(parentEl, CONFIG_SYNC_COPY_TARGET_KEY, configSyncCopyTarget);
		writeString(parentEl, CONFIG_SYNC_COMMAND_KEY, configSyncCommand);
        writeBoolean(parentEl, SHOW_UNPROFILED_JVMS_KEY, showUnprofiledJvms);
        writeBoolean(parentEl, SHOW_PROFILED_JVMS_KEY, showProfiledJvms);
        writeBoolean(parentEl, SHOW_BUSY_JVMS_KEY, showBusyJvms);
		writeString(parentEl, APPLET_URL_KEY, appletUrl);
		writeString(parentEl, JNLP_URL_KEY, jnlpUrl);
		writeString(parentEl, JWS_DIR_KEY, jwsDir);
		writeInt(parentEl, NEXT_SCRIPT_ID_KEY, nextScriptId);
		writeBoolean(parentEl, USE_SOCKS_KEY, useSocks);
		writeString(parentEl, SOCKS_HOST_KEY, socksHost);
		writeInt(parentEl, SOCKS_PORT_KEY, socksPort);

		// The SSH settings get their own child so readElement can skip them when that child is
		// absent.
		Element sshEl = new Element(SSH_KEY);
		sshConfig.writeSettings(sshEl);
		parentEl.addContent(sshEl);

		writeStringList(classPaths, CLASS_PATH_KEY, CLASS_PATH_ENTRY_KEY, parentEl);
		writeStringList(sourcePaths, SOURCE_PATH_KEY, SOURCE_PATH_ENTRY_KEY, parentEl);
		writeStringList(libraryPaths, LIBRARY_PATH_KEY, LIBRARY_PATH_ENTRY_KEY, parentEl);
		writeStringList(recentEntries, RECENT_ENTRIES_KEY, RECENT_ENTRY_KEY, parentEl);
		writeBoolean(parentEl, AUTO_UPDATE_ALLOCATIONS_KEY, autoUpdateAllocations);
		writeBoolean(parentEl, CALL_RECORDING_KEY, callRecording);
		writeBoolean(parentEl, MONITOR_CONTENTION_KEY, monitorContention);
		writeString(parentEl, COMMENT_KEY, comment);
		Element ignoredEl = new Element(IGNORED_METHODS_KEY);
		ignoredMethods.save(ignoredEl);
		parentEl.addContent(ignoredEl);
		Element exceptionalEl = new Element(EXCEPTIONAL_METHODS_KEY);
		methodSettings.save(exceptionalEl);
		parentEl.addContent(exceptionalEl);

		parentEl.addContent(writeViewSettings());
		filterStore.save(parentEl);
	}


	private Element writeViewSettings()
	{
		// Every view settings object writes into this one new element, so their parts must not use
		// the same names.
		Element viewEl = new Element(VIEW_SETTINGS_KEY);
		for (ViewSettings settings : viewSettings)
		{
			settings.writeSettings(viewEl);
		}
		return viewEl;
	}


	private void readViewSettings(Element viewEl)
	{
		// Reads in the same order as writeViewSettings writes, each object taking its own part of
		// the shared element.
		for (ViewSettings settings : viewSettings)
		{
			settings.readSettings(viewEl);
		}
	}


	/**
	 * Gives target the view settings of this session; its other settings stay.
	 */
	public void copyViewSettings(SessionConfig target)
	{
		// Works by a round trip through a fresh element, so target gets whatever writeSettings and
		// readSettings carry, not these objects themselves.
		target.readViewSettings(writeViewSettings());
	}

	
	@Override
	public void readElement(Element parentEl)
	{
		// Inherited settings are read first, mirroring writeElement.
		super.readElement(parentEl);
		
		// A missing type gives UNKNOWN rather than the current value; every other field below
		// keeps its current value when its key is missing.
		sessionType = readEnum(parentEl, TYPE_KEY, SessionType.UNKNOWN);
		remoteType = readEnum(parentEl, REMOTE_TYPE_KEY, remoteType);
		hidden = readBoolean(parentEl, HIDDEN_KEY, hidden);
		host = readString(parentEl, HOST_KEY, host);
		port = readInt(parentEl, PORT_KEY, port);
		timeout = readInt(parentEl, TIMEOUT_KEY, timeout);
		executeStartCommand = readBoolean(parentEl, EXECUTE_START_COMMAND_KEY, executeStartCommand);
		startCommand = readString(parentEl, START_COMMAND_KEY, startCommand);
		executeStopCommand = readBoolean(parentEl, EXECUTE_STOP_COMMAND_KEY, executeStopCommand);
		stopCommand = readString(parentEl, STOP_COMMAND_KEY, stopCommand);
		jvmConfigurationId = readString(parentEl, JVM_CONFIGURATION_ID_KEY, jvmConfigurationId);
		workingDirectory = readString(parentEl, WORKING_DIRECTORY_KEY, workingDirectory);
		startupWorkingDirectory = readBoolean(parentEl, STARTUP_WORKING_DIRECTORY_KEY, startupWorkingDirectory);
		openBrowser = readBoolean(parentEl, OPEN_BROWSER_KEY, openBrowser);
		browserUrl = readString(parentEl, BROWSER_URL_KEY, browserUrl);
		vmArguments = readString(parentEl, VM_ARGUMENTS_KEY, vmArguments);
		mainClass = readString(parentEl, MAIN_CLASS_KEY, mainClass);
		arguments = readString(parentEl, ARGUMENTS_KEY, arguments);
		consoleBufferSize = readInt(parentEl, CONSOLE_BUFFER_SIZE_KEY, consoleBufferSize);
		nativeConsole = readBoolean(parentEl, NATIVE_CONSOLE_KEY, nativeConsole);
		consoleSizeWidth = readInt(parentEl, CONSOLE_SIZE_WIDTH_KEY, consoleSizeWidth);
		consoleSizeHeight = readInt(parentEl, CONSOLE_SIZE_HEIGHT_KEY, consoleSizeHeight);
		configSyncMode = readEnum(parentEl, CONFIG_SYNC_MODE_KEY, configSyncMode);
		configSyncCopyTarget = readText(parentEl, CONFIG_SYNC_COPY_TARGET_KEY, configSyncCopyTarget);
		configSyncCommand = readString(parentEl, CONFIG_SYNC_COMMAND_KEY, configSyncCommand);
		showUnprofiledJvms = readBoolean(parentEl, SHOW_UNPROFILED_JVMS_KEY, showUnprofiledJvms);
		showProfiledJvms = readBoolean(parentEl, SHOW_PROFILED_JVMS_KEY, showProfiledJvms);
		showBusyJvms = readBoolean(parentEl, SHOW_BUSY_JVMS_KEY, showBusyJvms);
		appletUrl = readString(parentEl, APPLET_URL_KEY, appletUrl);
		jnlpUrl = readString(parentEl, JNLP_URL_KEY, jnlpUrl);
		jwsDir = readString(parentEl, JWS_DIR_KEY, jwsDir);
		nextScriptId = readInt(parentEl, NEXT_SCRIPT_ID_KEY, nextScriptId);
		useSocks = readBoolean(parentEl, USE_SOCKS_KEY, useSocks);
		socksHost = readString(parentEl, SOCKS_HOST_KEY, socksHost);
		socksPort = readInt(parentEl, SOCKS_PORT_KEY, socksPort);

		// Without an ssh child the SSH settings already held stay.
		Element sshEl = parentEl.getChild(SSH_KEY);
		if (sshEl != null)
		{
			sshConfig.readSettings(sshEl);
		}

		// Emptied before reading, so stored paths replace the current ones instead of adding to
		// them; a stored config without a path list ends with an empty one.
		classPaths.clear();
		sourcePaths.clear();
		libraryPaths.clear();

		readStringList(classPaths, CLASS_PATH_KEY, CLASS_PATH_ENTRY_KEY, parentEl);
		readStringList(sourcePaths, SOURCE_PATH_KEY, SOURCE_PATH_ENTRY_KEY, parentEl);
		readStringList(libraryPaths, LIBRARY_PATH_KEY, LIBRARY_PATH_ENTRY_KEY, parentEl);
		// Cleared in the same way, so the stored recent entries replace the current ones.
		recentEntries.clear();
		readStringList(recentEntries, RECENT_ENTRIES_KEY, RECENT_ENTRY_KEY, parentEl);
		autoUpdateAllocations = readBoolean(parentEl, AUTO_UPDATE_ALLOCATIONS_KEY, autoUpdateAllocations);
		callRecording = readBoolean(parentEl, CALL_RECORDING_KEY, callRecording);
		monitorContention = readBoolean(parentEl, MONITOR_CONTENTION_KEY, monitorContention);
		comment = readString(parentEl, COMMENT_KEY, comment);
		if (parentEl.getChild(IGNORED_METHODS_KEY) != null) {
			ignoredMethods.load(parentEl.getChild(IGNORED_METHODS_KEY));
		}
		if (parentEl.getChild(EXCEPTIONAL_METHODS_KEY) != null) {
			methodSettings.load(parentEl.getChild(EXCEPTIONAL_METHODS_KEY));
		}

		// Without a viewSettings child, or one of its children, those view settings stay unchanged.
		Element viewEl = parentEl.getChild(VIEW_SETTINGS_KEY);
		if (viewEl != null)
		{
			readViewSettings(viewEl);
		}
		// Loads from the session element itself, where writeElement saved it.
		filterStore.load(parentEl);
		
		// Runs last, so system-wide paths are appended after the stored ones and are never added
		// twice.
		mergeProjectPaths();
	}	

	
	/**
	 * Appends the system-wide session paths when they apply to this session's id. An entry
	 * already present is not appended again.
	 */
	private void mergeProjectPaths()
	{
		// Does nothing without systemConfig or when the system paths do not apply to this id;
		// otherwise a stored class path [a.jar] with system paths [a.jar, b.jar] becomes [a.jar,
		// b.jar].
		if (systemConfig != null)
		{
			SessionPaths project = systemConfig.getSessionPaths();
			
			if (project.appliesTo(getId()))
			{
				addMissing(classPaths, project.getClassPaths());
				addMissing(sourcePaths, project.getSourcePaths());
				addMissing(libraryPaths, project.getLibraryPaths());
			}
		}
	}


	/**
	 * Keeps the order of source; a path repeated within source is added only once, and duplicates
	 * already in target stay.
	 */
	private static void addMissing(List<String> target, List<String> source)
	{
		for (String path : source)
		{
			if (!target.contains(path))
			{
				target.add(path);
			}
		}
	}


	/**
	 * Builds a container with path entries for the session's direct class path setting.
	 */
	public PathList getClassPathContainer()
	{
		// Built anew on every call from the current class paths.
		return buildPathList(classPaths);
	}


	/**
	 * Returns the root folder (first three characters of the JDK or system path) used by this session.
	 */
	@Override
	public String getRootDirectory()
	{
		// For AUTO launches, the JVM configuration id serves as the JDK id.
		String root = resolveRoot(getStopMode(), getJavaVersion(), sessionType, getJvmConfigurationId());
		
		return root;
	}


	public Callable<Object> createTask(File execDir) throws IOException, CompileException
	{
		// The root directory becomes the path handed to the compile context.
		return prepareLaunch(execDir, getRootDirectory());
	}
	
	
	/**
	 * Generates the scripts of triggers, splits, script sources, filters and then each probe, in
	 * that order, through one shared context that numbers them from nextScriptId. Returns a task
	 * that compiles them, or null when none were generated.
	 */
	public Callable<Object> prepareLaunch(File execDir, String path) throws IOException, CompileException
	{
		File classesDir = getClassesDir();
		// Creates the per-session directory when it is missing, for example after
		// deleteClassFiles.
		classesDir.mkdirs();
		
		final ClassPathCollector collector = new ClassPathCollector(new SessionClassPath(this, execDir), classesDir);
		// prepare runs before the context is built on the collector and before any script is
		// generated.
		collector.prepare();

		final CompileContext context = new CompileContext(collector, classesDir, path, nextScriptId, this);

		getTriggerSettings().generateScripts(context);
		getSplitSettings().generateScripts(context);

		for (ScriptSource scripts : getScriptSources())
		{
			scripts.generateScripts(context);
		}

		getFilterSettings().generateScripts(context);
		
		for (ProbeSetting item : getProbeSettings().values())
		{
			// Each probe's generation runs inside its own named context level; push and pop stay
			// paired, so the next probe starts at the same level.
			context.pushContext("Probe \"" + item.getName() + "\"");
			item.generateScripts(context);
			context.popContext();
		}
		
		// Taken back from the context so the next launch continues the numbering; it is stored
		// only on the next writeElement.
		nextScriptId = context.getNextScriptId();

		if (context.isUpdateRequired())
		{
			AppContext.getInstance().update();
		}

		// On each call the task writes a fresh definition file from the session's current
		// settings, then compiles the sources the context collected.
		if (context.hasScripts())
		{
			return new Callable<Object>()
			{
				@Override
				public Object call() throws Exception
				{
					collector.addDefinitionFile(new SessionConfigDelegate(SessionConfig.this).toFile());
					collector.compile(context.getSources(), null, false);
					return null;
				}
			};
		}
		
		// null tells the caller that there is nothing to compile.
		return null;
	}
	
	
	@Override
	public void setJavaVersion(JavaVersion version)
	{
		// Enum values compare by identity: only a different version deletes the compiled scripts,
		// and it does so before the inherited setter stores the new value.
		JavaVersion oldVersion = getJavaVersion();
		
		if (oldVersion != version)
		{
			deleteClassFiles();
		}

		super.setJavaVersion(version);
	}
	
	
	@Override
	public void setStopMode(JdkMode jdkMode)
	{
		// Same rule as setJavaVersion: a different mode deletes the compiled scripts before it is
		// stored.
		JdkMode oldMode = getStopMode();

		if (oldMode != jdkMode)
		{
			deleteClassFiles();
		}

		super.setStopMode(jdkMode);
	}
	
	
	/**
	 * Forgets the JDK chosen for the session's scripts, which then compile against the default JDK.
	 */
	public void clearJdkConfiguration()
	{
		setSessionKind(JdkChoice.DEFAULT);
		setClassTarget(null);
	}


	/**
	 * Removes the whole per-session directory; when it does not exist nothing happens, so calling
	 * this twice is harmless.
	 */
	public void deleteClassFiles()
	{
		File scriptsDir = getClassesDir();
		if (scriptsDir.exists())
		{
			IoUtil.deleteDirectory(scriptsDir);
		}
	}


	public File getClassesDir()
	{
		// A config file at /opt/app/config.xml and session id 7 give /opt/app/classes/7; the
		// directory is not created here, prepareLaunch does that.
		String rootDir = AppContext.getInstance().getConfigFile().getParent();
		File sessionsDir = new File(rootDir, "classes");
		
		File scriptsDir = new File(sessionsDir, getId());
		
		return scriptsDir;
	}
	
		
	/**
	 * The configuration the agent takes the session's settings from, as the configuration file
	 * holds it: {@code <config><sessions><session …/>}.
	 */
	public String getAgentConfig()
	{
		// Writes the whole session, inherited settings included, into a fresh element; the compact
		// format writes it without indentation.
		Element session = new Element("session");
		writeElement(session);
		Element root = new Element("config").addContent(new Element("sessions").addContent(session));
		return new XMLOutputter(Format.getCompactFormat()).outputString(root);
	}

	/**
	 * What the session answers the agent's load info with: its configuration, which the agent
	 * takes as the connection's parameters.
	 */
	public StartupConfig createRunConfig()
	{
		// The startup config wraps the XML from getAgentConfig, then takes agent options, startup
		// settings and session options from the application context.
		StartupConfig config = new StartupConfig(getAgentConfig());
		
		config.setAgentOptions(AppContext.getInstance().getGeneralSettings().getAgentOptions(), true);

		config.setStartupSettings(getStartupSettings());
		config.setSessionOptions(AppContext.getInstance().getSessionOptions(this));
		
		String sessionID = getId();
		
		// An empty id is skipped outright; a numeric id such as "12" becomes 12, and anything
		// else, such as "abc" or a value beyond the int range, is left out through
		// NumberFormatException.
		if (!sessionID.equals(""))
		{
			try
			{
				int intID = Integer.parseInt(sessionID);
				config.setId(intID);
			}
			catch (NumberFormatException e)
			{
				// A non-numeric id is not passed on
			}
		}
		
		config.setProfilingConfig(buildProfilingConfig());
				
		return config;
	}
	
	
	public ProfilingConfig buildProfilingConfig()
	{
		// profile is null when the general settings know no profile with this id; the probe list
		// then stays empty.
		RecordingProfile profile = AppContext.getInstance().getGeneralSettings().findRecordingProfile(getRecordingProfileId());
		
		ProfilingConfig config = new ProfilingConfig();
		
		config.setCpuRecording(isRecordingEnabled("cpu", profile));
		config.setMethodStatisticsRecording(isRecordingEnabled("methodStatistics", profile));
		config.setCallTracerRecording(isRecordingEnabled("callTracer", profile));
		config.setAllocRecording(isRecordingEnabled("alloc", profile));
		config.setMonitorRecording(isRecordingEnabled("monitors", profile));
		config.setCpuOptions(getCpuOptions());
		config.setMethodStatisticsOptions(getMethodStatisticsOptions());
		config.setAdvancedOptions(getAdvancedSettings().getOptions());
		config.setAdvancedFlags(getAdvancedSettings().getFlags());
		
		List<ProfilingConfig.ProbeConfig> items = Lists.newArrayList();
		
		if (profile != null)
		{
			// Each recording key of the profile that names a probe adds one ProbeConfig with the
			// probe's class name; keys without a matching probe are skipped.
			for (String key : profile.getRecordings())
			{
				ProbeData type = ProbeData.forId(key);
				
				if (type != null)
				{
					// Without a session setting for the probe, it is sent as not recorded with
					// null flags.
					boolean recorded = false;
					boolean[] container = null;
					
					ProbeSetting setting = getProbeSetting(type.getId());
					
					if (setting != null)
					{
						recorded = setting.isRecorded();
						container = setting.getRecordingFlags();
					}
					
					ProfilingConfig.ProbeConfig item = new ProfilingConfig.ProbeConfig(type.getClassName(), recorded, container);
					
					items.add(item);
				}
			}
		}
		
		config.setProbes(items);
		
		return config;
	}
	
		
	public String getConnectionDescription()
	{
		switch (remoteType)
		{
			case DIRECT:
			{
				return getHost() + ":" + getPort();
			}
			
			case SSH:
			{
				return sshConfig.getHostName() + ":" + sshConfig.getPort() + " via SSH";
			}
			
			default:
			{
				throw new RuntimeException(remoteType.name());
			}
		}
	}
	
	
	public void setConfigLoaded(boolean configLoaded)
	{
		this.configLoaded = configLoaded;
	}
	

	public boolean isConfigLoaded()
	{
		return configLoaded;
	}

	
	@Override
	public void setSessionKindEnum(Enum sessionKind)
	{
		// Casts to JdkChoice, so any other enum throws ClassCastException.
		super.setSessionKind((JdkChoice)sessionKind);
	}
	

	@Override
	public Enum getSessionKindEnum()
	{
		return super.getSessionKind();
	}


    /** A settings table under its key; it has no payload. */
    private static SettingsTableModel tableModel(String key) {
        // The anonymous model captures key; each call makes a new model, so the four fields hold
        // distinct instances.
        return new SettingsTableModel() {
            public String getKey() {
                return key;
            }

            public ViewDataPayload getPayload() {
                return null;
            }
        };
    }
}
