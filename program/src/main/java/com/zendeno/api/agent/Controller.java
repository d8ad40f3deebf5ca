package com.zendeno.api.agent;

import com.zendeno.agent.ControllerImpl;

import java.io.File;

/**
 * Provides access to the controller that is built into the profiling agent.
 * The controller allows to control profiling and recording from the program code.
 * The controller is accessed only via static methods. All methods do nothing
 * if the public controller is disabled in the agent.
 */
public class Controller {
    
    /**
     * These names are passed straight through to ControllerImpl as probe identifiers. Changing a
     * value changes which probe a caller addresses.
     */
    public static final String PROBE_NAME_PERSISTENCE = "builtin.PersistenceProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_JDBC = "builtin.JdbcProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_JMS = "builtin.JmsProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_JNDI = "builtin.JndiProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_MONGO_DB = "builtin.MongoDbProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_CASSANDRA = "builtin.CassandraProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_HBASE = "builtin.HbaseProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_RMI = "builtin.RmiProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_WS = "builtin.WsProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_SERVLET = "builtin.ServletProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_FILE = "builtin.FileProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_SOCKET = "builtin.SocketProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_PROCESS = "builtin.ProcessProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_CLASS_LOADER = "builtin.ClassLoaderProbe"; //$NON-NLS-1$
    public static final String PROBE_NAME_EXCEPTION = "builtin.ExceptionProbe"; //$NON-NLS-1$

    /**
     * This wraps an opaque RGB value that is used by bookmarks to render their color.
     */
    public static class BookmarkColor {
        /**
         * Written only by the constructor, so a BookmarkColor never changes once it is created.
         */
        private int value;

        public BookmarkColor(int r, int g, int b) {
            // Packs the channels as 0xAARRGGBB with alpha forced to 0xff, so the color is always
            // opaque. Each channel is masked to its low 8 bits, so out-of-range input wraps
            // instead of spilling into a neighbor: r=300 keeps 300 & 0xff = 44. For example, (255,
            // 128, 0) gives 0xffff8000.
            value = 0xff000000 | ((r & 0xff) << 16) | ((g & 0xff) << 8) | ((b & 0xff) << 0);
        }
        
        /**
         * Private, so only Controller can read the packed value. Callers can build a color but
         * never inspect it.
         */
        private int getRGB() {
            return value;
        }
    }
    
    /**
     * The private constructor prevents instances, so the class is used only through its static
     * methods.
     */
    private Controller() {
        
    }
    
    /**
     * Starts the CPU profiling.<br><br>
     * @param reset whether previously recorded CPU data should be reset
     */
    public static synchronized void startCPURecording(boolean reset) {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.startCPURecording(reset);
        }
    }

    /**
     * Starts the CPU profiling with the given tracking options.<br><br>
     * @param reset whether previously recorded CPU data should be reset
     */
    public static synchronized void startCPURecording(boolean reset, TrackingOptions trackingOptions) {
    	if (!ControllerImpl.isPublicControllerDisabled()) {
    		ControllerImpl.startCPURecording(reset, trackingOptions);
    	}
    }

    /**
     * Starts the recording of specified probes.<br><br>
     * @param probeName one of the PROBE_NAME_ constants, for instance, PROBE_NAME_SERVLET.
     */
    public static void startProbeRecording(String probeName, boolean events) {
    	// Maps the boolean onto one of two preset options objects. Neither preset goes through the
    	// JDBC connection-leak path with a true flag unless the preset itself carries it.
    	startProbeRecording(probeName, events ? ProbeRecordingOptions.EVENTS : ProbeRecordingOptions.NONE);
    }

    /**
     * Starts the recording of specified probes, using the provided options.<br><br>
     * Connection leak recording is only passed on for the JDBC probe.
     * @param probeName one of the PROBE_NAME_ constants, for instance, PROBE_NAME_SERVLET.
     * @param recordingOptions the options you want to use during this recording session.
     */
    public static void startProbeRecording(String probeName, ProbeRecordingOptions recordingOptions) {
    	if (!ControllerImpl.isPublicControllerDisabled()) {
	    	// This stays null for every probe except JDBC. ControllerImpl therefore receives an
	    	// array only when the probe has a special option to forward.
	    	boolean[] specialRecording = null;
	    	// The comparison is on probeName, so a null probeName throws NullPointerException
	    	// here, even before ControllerImpl is reached. A name matches only if it equals the
	    	// JDBC constant exactly.
	    	if (probeName.equals(PROBE_NAME_JDBC)) {
	    		// Only the JDBC probe reads the connection-leak flag. For any other probe the flag
	    		// in recordingOptions is dropped.
	    		specialRecording = new boolean[] { recordingOptions.isConnectionLeaks() };
	    	}
    		// recordingOptions is dereferenced here and on the JDBC path above, so passing null
    		// throws unless the public controller is disabled.
    		ControllerImpl.startProbeRecording(probeName, recordingOptions.isEvents(), specialRecording);
    	}
    }

    /**
     * Stops the recording of specified probes.<br><br>
     * @param probeName one of the PROBE_NAME_ constants, for instance, PROBE_NAME_SERVLET.
     */
    public static void stopProbeRecording(String probeName) {
    	if (!ControllerImpl.isPublicControllerDisabled()) {
    		ControllerImpl.stopProbeRecording(probeName);
    	}
    }

    /**
     * Starts the tracking of the specified descriptions.
     */
    public static void startProbeTracking(String probeName, String[] descriptions, ProbeObjectType objectType, ProbeValueType valueType) {
    	if (!ControllerImpl.isPublicControllerDisabled()) {
    		ControllerImpl.startProbeTracking(probeName, descriptions, objectType, valueType);
    	}
    }

    /**
     * Stops the tracking of the specified descriptions.
     */
    public static void stopProbeTracking(String probeName, String[] description, ProbeObjectType objectType, ProbeValueType valueType) {
    	if (!ControllerImpl.isPublicControllerDisabled()) {
	    	ControllerImpl.stopProbeTracking(probeName, description, objectType, valueType);
    	}
    }
    
    /**
     * Stops the CPU profiling.
     */
    public static synchronized void stopCPURecording() {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.stopCPURecording();
        }
    }

    /**
     * Starts Call Tracing.<br><br>
     * @param cap the maximum number of recorded call traces
     * @param recordFiltered whether calls into filtered classes should be recorded
     * @param reset whether previously collected Call Tracer data should be reset
     */
    public static synchronized void startCallTracer(int cap, boolean recordFiltered, boolean reset) {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.startCallTracer(cap, recordFiltered, reset);
        }
    }

    /**
     * Stops Call Tracing.
     */
    public static synchronized void stopCallTracer() {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.stopCallTracer();
        }
    }

    /**
     * Starts Method Statistics recording.
     */
    public static void startMethodStatsRecording() {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.startMethodStatsRecording();
        }
    }

   /**
     * Stops Method Statistics recording.
     */
    public static void stopMethodStatsRecording() {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.stopMethodStatsRecording();
        }
    }

	/**
	 * Like every other public method here, this is a no-op when the public controller is disabled.
	 */
	public static void startMonitorRecording() {
    	if (!ControllerImpl.isPublicControllerDisabled()) {
    		ControllerImpl.startMonitorRecording();
        }
	}
    
	/**
	 * The thresholds are passed to ControllerImpl unchanged. No range check is done here.
	 */
	public static void startMonitorRecording(int blockingThreshold, int waitingThreshold) {
    	if (!ControllerImpl.isPublicControllerDisabled()) {
    		ControllerImpl.startMonitorRecording(blockingThreshold, waitingThreshold);
        }
	}
	
	public static void stopMonitorRecording() {
    	if (!ControllerImpl.isPublicControllerDisabled()) {
    		ControllerImpl.stopMonitorRecording();
        }
	}
	
	/**
     * Starts the allocation profiling.<br><br>
     * @param reset whether previously recorded allocation data should be reset
     */
    public static synchronized void startAllocRecording(boolean reset) {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.startAllocRecording(reset);
        }
    }

    /**
     * Starts the allocation profiling with the given tracking options.<br><br>
     * @param reset whether previously recorded allocation data should be reset
     */
    public static synchronized void startAllocRecording(boolean reset, TrackingOptions trackingOptions) {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.startAllocRecording(reset, trackingOptions);
        }
    }

    /**
     * Stops the allocation profiling.
     */
    public static synchronized void stopAllocRecording() {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.stopAllocRecording();
        }
    }

    /**
     * Adds a bookmark with default color.
     * 
     * @param description a user-readable description of the bookmark
     */
    public static synchronized void addBookmark(String description) {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.addBookmark(description);
        }
    }
    
    /**
     * Adds a bookmark.
     * 
     * @param description a user-readable description of the bookmark
     * @param color the color of the bookmark or null for default color
     * @param dashed whether the bookmark is drawn dashed
     */
    public static synchronized void addBookmark(String description, BookmarkColor color, boolean dashed) {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            // A null color is passed through as null, which selects the default color. Otherwise
            // the packed ARGB int is boxed so that null stays distinguishable from any real color.
            ControllerImpl.addBookmark(description, color == null ? null : Integer.valueOf(color.getRGB()), dashed);
        }
    }

    /**
     * Triggers a thread dump.
     */
    public static synchronized void triggerThreadDump() {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.triggerThreadDump();
        }
    }

    /**
     * Triggers a heap dump with default options.
     */
    public static synchronized void triggerHeapDump() {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            // This repeats the disabled check of the overload it calls. It delegates so that the
            // default options follow the same path as explicit options.
            triggerHeapDump(HeapDumpOptions.DEFAULT);
        }
    }

    /**
     * Triggers a heap dump with the given options.
     */
    public static synchronized void triggerHeapDump(HeapDumpOptions heapDumpOptions) {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.triggerHeapDump(heapDumpOptions);
        }
    }

    /**
     * Saves a snapshot with the given file name.
     */
    public static synchronized void saveSnapshot(File file) {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            // The false flag is fixed for every public call. Only ControllerImpl decides what it
            // means.
            ControllerImpl.saveSnapshot(file, false);
        }
    }

    /**
     * Starts the collection of thread profiling data.
     */
    public static void startThreadProfiling() {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.startThreadProfiling();
        }
    }

    /**
     * Stops the collection of thread profiling data.
     */
    public static void stopThreadProfiling() {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.stopThreadProfiling();
        }
    }

    /**
     * Starts the recording of the VM telemetries.
     */
    public static void startVMTelemetryRecording() {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.startVMTelemetryRecording();
        }
    }

    /**
     * Stops the recording of the VM telemetries.
     */
    public static void stopVMTelemetryRecording() {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.stopVMTelemetryRecording();
        }
    }

    /**
     * Saves a snapshot with the given file name on exit.
     */
    public static void saveSnapshotOnExit(File file) {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.saveSnapshotOnExit(file);
        }
    }

    /**
     * Starts or stops the recording of all triggers with the given group ID.
     * @param enabled whether all triggers of the group shall be started
     * @param groupId group ID of the triggers that shall be enabled/disabled
     */
    public static void enableTriggerGroup(boolean enabled, String groupId) throws IllegalArgumentException {
        // IllegalArgumentException is declared, but this method never throws it itself. It can
        // only come from ControllerImpl.
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.enableTriggerGroup(enabled, groupId);
        }
    }

    /**
     * Enables or disables all triggers.
     * @param enabled If true, triggers are enabled, otherwise disabled.
     */
    public static void enableTriggers(boolean enabled) {
        if (!ControllerImpl.isPublicControllerDisabled()) {
            ControllerImpl.enableTriggers(enabled);
        }
    }
}
