/*
 * Java-side half of a profiling agent whose static initializer, unless disabled, prepares locks
 * and the probe registry, creates a random instance ID and starts loading trigger configuration on
 * a daemon thread. Most behaviour is reached through native methods, while the Java methods
 * coordinate recording switches: CPU recording is tracked in cpuRecording and allocation recording
 * in InstrumentationCallee, and each setter checks the other before turning call tree recording
 * and the SplitDispatcher off. Other static methods publish agent state as system properties, look
 * up probe contexts by name to change their recording, trigger HPROF heap dumps and open RMI
 * transport packages to the agent's module.
 */
package com.zendeno.agent;

import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.concurrency.ConcurrencyProbe;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.agent.sampler.Sampler;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.actions.HprofHeapdumpAction;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.ClassLoadHook;
import com.zendeno.agent.util.ProbeNames;
import com.zendeno.agent.util.PropertyPublisher;
import com.zendeno.agent.util.TempDirectories;
import com.zendeno.agent.util.logging.DumpOutput;
import com.zendeno.agent.util.logging.LogDestinations;
import com.zendeno.agent.mbean.MBeanRegistrar;
import com.zendeno.agent.probe.ProbeRegistry;
import com.zendeno.agent.probe.builtin.ClassLoadListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java side of the profiling agent.
 */
public class Agent {

	/**
	 * Sampler thread name.
	 */
	private static final String SAMPLER_THREAD_NAME = "_zendeno_sampler";

    /**
     * Name of the daemon thread that startOfflineListener creates to run the native offline
     * communication loop.
     */
    private static final String COMM_THREAD_NAME = "_zendeno_comm_java";

	/**
	 * System property naming a class whose public static field connectedBuffer provides the buffer
	 * that registerConnectionAgentProperty writes into, instead of publishing a new one.
	 */
	public static final String ZENDENO_CONNECTED_BUFFER_CLASS = "zendeno.connectedBufferClass";

    /**
	 * JVM instance ID, chosen randomly when the agent is initialized.
	 */
	public static long instanceId;

    public native static void setFilters(String[] filters, boolean include, String[] classes);

    /**
     * Runs the native communication for the given port with the Java collector; it is called only
     * from the thread body in startOfflineListener.
     */
    private native static void runOfflineComm0(Object javaCollector, int port);
    public native static void registerComponentType(Class clazz, String componentName, int componentType);

    public native static void registerDisplayName(Class clazz, String displayName, String methodDescription, int componentType);

	static native void addBookmark(String label);

    public native static void setThreadName(Thread thread, String name);

    /**
     * Checked once in initStatic to decide whether the trigger initializer thread is started at
     * all.
     */
    private native static boolean hasConfig();
    public native static void retransform(Class clazz);

	private native static void updateVmStartTime0();

    public native static void runnableSleep(int sleepTime);

    public native static void setStoreThreadManagers(boolean enabled);

    public native static long getCounter();

    private native static void setOverrideThreadStatus0(int threadStatus);
    private native static void resetOverrideThreadStatus0();

	public native static int getConfig(Object[] filters);

    /**
     * The results of isOffline and getPort are published as zendeno.offline and zendeno.port by
     * registerAgentProperty(false).
     */
    private native static boolean isOffline();

    private native static int getPort();

    public native static boolean isJvmti11();

    public native static void registerThreadStart(Object thread);

    public native static long getTag(Object object);

    public native static boolean hasHeapDump();

    /**
     * Enables or disables class probe recording.
     */
    public native static void setClassProbeRecording(boolean status);

    /**
     * Supplies the thread managers that the public setProbeRecording overload passes on to the
     * probe's recording control.
     */
    public native static ZendeNoThreadManager[] getJavaThreadManagers0();


    /**
     * Prints a warning if VM parameters were detected that are dangerous for profiling.
     */
    private static void checkDangerousVMParameters() {
        // The check only prints warnings; initialization carries on whatever parameters are found,
        // and an empty list prints nothing.
        VmParameterCheck dangerousParams = VmParameterCheck.getInstance();
        List params = dangerousParams.getDangerousParameters();
        if (params.size() > 0) {
            System.err.println("ZendeNo> WARNING: Dangerous VM parameters detected: " + params);
            System.err.println("ZendeNo> The profiling interface of the JVM might crash for certain operations");
        }
    }

    /**
     * Zero until initVmIdentifier has run, non-zero afterwards.
     */
    public static long getInstanceId() {
        return instanceId;
    }

    public static void setOverrideThreadStatus(int threadStatus) {
        setOverrideThreadStatus0(threadStatus);
    }

    public static void resetOverrideThreadStatus() {
        resetOverrideThreadStatus0();
    }

    public static void updateVmStartTime() {
        updateVmStartTime0();
        ProbeHandler.startTime = -1;
    }

    static void updateConfig() {
        // The same settings element goes to the probe handler and the sampler; false is passed to
        // updateProbeConfig here, while initStatic passes !AttachManager.attachMode.
        XMLElement settings = com.zendeno.agent.triggers.TriggerManager.updateConfig();
		ProbeHandler.updateProbeConfig(settings, false);
		Sampler.updateConfig(settings);
    }

    /** Tracking IDs collected until they are enabled by setTracking(-1). */
    private static List<Integer> trackingIds;

    /**
     * Caches a tracking ID.
     * @param trackingId the tracking ID to cache, or -1 to enable all cached tracking IDs and clear the cache
     */
    static void setTracking(int trackingId) {
        // The list is created again after a -1 call has set it to null. Example: setTracking(3),
        // setTracking(5), setTracking(-1) enables [3, 5] and drops the list, so a second
        // setTracking(-1) passes a new empty list.
        if (trackingIds == null) {
            trackingIds = new ArrayList<Integer>();
        }
        if (trackingId == -1) {
            ConcurrencyProbe.enableTypes(trackingIds);
            trackingIds = null;
        } else {
            trackingIds.add(trackingId);
        }
    }

    static long getAvailablePermGen() {
        return Sampler.getAvailablePermGen();
    }

    public static void startOfflineListener(final int port) {
        // The thread is a daemon, so it does not keep the JVM alive. Each call starts one more
        // thread that blocks inside runOfflineComm0.
        Thread commThread = new Thread(COMM_THREAD_NAME) {
            {
                setDaemon(true);
            }
            public void run() {
                runOfflineComm0(ProbeHandler.getJavaCollector(), port);
            }
        };
        commThread.start();
    }

    /**
     * Only CPU recording is kept here; allocation recording lives in InstrumentationCallee, and
     * the two setters read each other's state to decide when call tree recording and the
     * SplitDispatcher may be switched off.
     */
    static private boolean cpuRecording = false;
    public final static String PROPERTY_ZENDENO_NOLOAD = "zendeno.noload";

    /**
     * Sets whether allocation recording is enabled.
     *
     * @param allocRecording allocation recording status (true or false)
     * @param wantCallTree whether call tree recording should be switched on
     */
    static boolean setAllocRecording(boolean allocRecording, boolean wantCallTree) {
        // The allocation flag is set first so later isAllocRecording reads see it. The result is
        // the resulting call tree state, which can be true even with wantCallTree false if an
        // earlier call turned it on.
        InstrumentationCallee.setAllocRecording(allocRecording);
        if (allocRecording) {
            SplitDispatcher.setEnabled(true);
            if (wantCallTree) {
                InstrumentationCallee.setCallTreeRecording(true);
            }
        } else {
            // Example: with CPU recording on, setAllocRecording(false, x) leaves call tree
            // recording and the dispatcher enabled and returns true.
            if (!cpuRecording) {
                InstrumentationCallee.setCallTreeRecording(false);
                // neither allocation nor CPU recording is active anymore
                SplitDispatcher.setEnabled(false);
            }
        }
        return InstrumentationCallee.isCallTreeRecording();
    }

    /**
     * Sets whether CPU recording is enabled. The status is kept in {@link #cpuRecording}.
     *
     * @param wantCpuRecording CPU recording status (true or false)
     * @param wantCallTree whether call tree recording should be switched on
     */
    static boolean setCpuRecording(boolean wantCpuRecording, boolean wantCallTree) {
        // The old value is captured before it is overwritten so that an off-to-on switch can be
        // detected. Calling setCpuRecording(true, true) twice resets the descriptor transfer only
        // on the first call.
        boolean before = cpuRecording;
        cpuRecording = wantCpuRecording;
        if (wantCpuRecording) {
            SplitDispatcher.setEnabled(true);
            if (wantCallTree) {
                // reset the descriptor transfer when CPU recording is newly started
                if (!before) {
                    ProbeHandler.resetDescriptorTransfer();
                }
                InstrumentationCallee.setCallTreeRecording(true);
            }
        } else {
            // Switching CPU off disables call tree recording and the dispatcher only when
            // allocation recording is also off; otherwise both stay as they were.
            if (!InstrumentationCallee.isAllocRecording()) {
                InstrumentationCallee.setCallTreeRecording(false);
                SplitDispatcher.setEnabled(false);
            }
        }
        return InstrumentationCallee.isCallTreeRecording();
    }

    public static boolean isCallTreeRecording() {
        return InstrumentationCallee.isCallTreeRecording();
    }

    public static boolean isCpuRecording() {
        return cpuRecording;
    }

    public static String triggerHprofDump(String filename, boolean isJdm, boolean triggerGC, boolean useDocumentSave) {
        // Without isJdm the given name is dropped and the dump goes to a temporary file.
        if (!isJdm) {
            filename = null;
        } else {
            // check for write access
            try {
                File file = new File(filename);
                // Write access is tested by opening the file read-write and setting its length to
                // one byte, then deleting it; any failure also falls back to a temporary file.
                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                randomAccessFile.setLength(1);
                randomAccessFile.close();
                file.delete();
            } catch (Throwable ignored) {
                filename = null;
            }
        }
        return triggerHprofDump(LogDestinations.DUMP_OUTPUT, filename, triggerGC, useDocumentSave);
    }

    /**
     * @param filename file name or null if the dump should be written to a temporary file
     * @return absolute file name or null
     */
    public static String triggerHprofDump(DumpOutput dumpOutput, String filename, boolean triggerGC, boolean useDocumentSave) {
        try {
            // A null name becomes a temp file with prefix "jdm" and a suffix that depends on
            // useDocumentSave, in the agent's temp directory; a given name is made absolute. On
            // IOException the trace is printed and null is returned.
            if (filename == null) {
                File file = File.createTempFile("jdm", HprofHeapdumpAction.getTempSuffix(useDocumentSave), TempDirectories.getTempDirectory());
                filename = file.getAbsolutePath();
            } else {
                File file = new File(filename);
                filename = file.getAbsolutePath();
            }
            return HprofHeapdumpAction.triggerHprofDump(dumpOutput, filename, triggerGC, false, useDocumentSave);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param probeName name of the probe
     * @return a ProbeContext2 or null if not found
     */
    static ProbeContext2 getProbeContext(String probeName) {
        return ProbeHandler.getJavaCollector().getProbeContext(probeName);
    }

    /**
     * Initializes the agent when this class is loaded.
     */
    private static void initStatic() {
        // Any Throwable is printed and swallowed, so loading this class never fails, but the steps
        // after the failing one are skipped. LockManager and ProbeRegistry are set up before the
        // instance ID and trigger configuration.
        try {
            LockManager.prepare();
            ProbeRegistry.initialize();

            initVmIdentifier();
            if (hasConfig()) {
                // Trigger configuration is loaded on a daemon thread so the static initializer
                // does not wait for it; in attach mode probe configuration is applied without
                // starting recording.
                Thread t = new Thread("_zendeno_trigger_initializer") {
                    {
                        setDaemon(true);
                    }
                    public void run() {
                        XMLElement config = com.zendeno.agent.triggers.TriggerManager.initialize();
                        // don't start recording in attach mode
                        ProbeHandler.updateProbeConfig(config, !AttachManager.attachMode);
                        Sampler.updateConfig(config);
                    }
                };
                t.start();
            }
            // On newer Java versions this is skipped here; initModules publishes the properties
            // itself with registerAgentProperty(false).
            if (!isJava9Plus()) {
                registerAgentProperty(false);
            }
            checkDangerousVMParameters();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private static boolean isJava9Plus() {
        // Versions of Java 8 and earlier report "1.x", for example "1.8.0", giving false, while
        // "17" gives true; a missing property reads as "" and also gives true.
        return !System.getProperty("java.version", "").startsWith("1.");
    }

    /**
     * Generates a random non-zero identifier for this JVM.
     */
    public static void initVmIdentifier() {
        SecureRandom random = new SecureRandom();
        // Zero is reserved for "not initialized", so a zero draw is repeated; if an ID is already
        // set the loop does not run and the first ID is kept.
        while (instanceId == 0) {
            instanceId = random.nextLong();
        }
    }

    public static void initFromController() {
    }

    /**
     * Called on VM initialization.
     */
    public static synchronized void vmInit(boolean attachMode) {
        // Interception and probe recording are enabled before the class load hook is installed.
        // Failures of the hook and of MBean registration are ignored so the timing setup and the
        // sampler still start.
        InterceptionCallee.setInterceptionRecording(true);
        ProbeCallee.setProbeRecording(true);

        try {
            ClassLoadHook.init(attachMode);
        } catch (Throwable ignored) {
        }
        if (attachMode) {
            try {
                MBeanRegistrar.register();
            } catch (Throwable ignored) {
            }
        }
        // The timing setup runs before the sampler thread starts.
        initTiming();
        startSampler();
        if (attachMode) {
            System.err.println("ZendeNo> Attach mode initialized");
        }
    }

    public static void startSampler() {
        // Each call creates and starts one more Sampler thread under the same name.
        Sampler sampler = new Sampler(SAMPLER_THREAD_NAME);
        sampler.start();
    }

    public static void registerConnectionAgentProperty(boolean enable) {
        boolean debugAgentMonitor = Boolean.getBoolean("zendeno.debugAgentMonitor");
        try {
            boolean needSet = true;
            // The buffer is obtained once: from the named class's static field, in which case
            // needSet stays true and the value is written below, or by publishing a new buffer
            // that already holds the value.
            if (connectedBuffer == null) {
                String clazz = System.getProperty(ZENDENO_CONNECTED_BUFFER_CLASS);
                if (clazz != null) {
                    Class<?> intClass = Class.forName(clazz);
                    Field intField = intClass.getField("connectedBuffer");
                    connectedBuffer = intField.get(null);
                } else {
                    connectedBuffer = PropertyPublisher.publishBuffer("zendeno.guiConnected", 3, 5, String.valueOf(enable), 10);
                    needSet = false;
                }
            }
            if (needSet) {
                ByteBuffer buffer = (ByteBuffer) connectedBuffer;
                // The text is written from position 0 and ended with a zero byte. Example:
                // enable=false writes the 5 bytes of "false" plus 0, six bytes in all.
                buffer.position(0);
                buffer.put(String.valueOf(enable).getBytes());
                buffer.put((byte) 0);
            }
            if (debugAgentMonitor) {
                System.err.println("Connection property published");
            }
        } catch (Throwable ex) {
            if (debugAgentMonitor) {
                System.err.println("Connection property not published");
                ex.printStackTrace();
            }
        }
    }
    private static Object connectedBuffer;
    public static Object getConnectedBuffer() {
        return connectedBuffer;
    }

    public static void registerAgentProperty(boolean protocolOnly) {
        boolean debugAgentMonitor = Boolean.getBoolean("zendeno.debugAgentMonitor");
        try {
            try {
                // zendeno.loaded is published in its own try block so that a failure there does
                // not stop the remaining properties.
                PropertyPublisher.publish("zendeno.loaded", 1, 5, "true");
            } catch (Throwable t) {
            }
            // With protocolOnly false the protocol number, port and offline flag are published;
            // with true only the connected flag is published, set to true.
            if (!protocolOnly) {
                PropertyPublisher.publish("zendeno.protocol", 1, 5, String.valueOf(55));
                PropertyPublisher.publish("zendeno.port", 1, 5, String.valueOf(getPort()));
                PropertyPublisher.publish("zendeno.offline", 1, 5, String.valueOf(isOffline()));
            } else {
                registerConnectionAgentProperty(true);
            }
            if (debugAgentMonitor) {
                System.err.println("Agent properties published");
            }
        } catch (Throwable ex) {
            if (debugAgentMonitor) {
                System.err.println("Agent properties not published");
                ex.printStackTrace();
            }
        }
    }

    private static void initTiming() {
        // Ten matched enter and exit calls through the filter entry points are made, each exit
        // following its enter.
        for (int i = 0; i < 10; i++) {
            InstrumentationCallee.__ejt_filter_enterMethod((short) 1, (short) 0, (short) 0);
            InstrumentationCallee.__ejt_filter_exitMethod((short) 0, (short) 0);
        }
    }

    /**
     * Maps annotation class names to component types; it is built lazily on the first
     * checkAnnotatedComponent call.
     */
    private static Map<String, Integer> annotationClassNamesToType;

    /**
     * Checks if this class is annotated by a known annotation and returns the corresponding component type.
     *
     * @param clazz class to check
     * @return component type or 0 if no known annotation was found
     */
    public static int checkAnnotatedComponent(Class clazz) {
        // The map is filled before it is assigned to the field, so the field is only ever null or
        // fully filled.
        if (annotationClassNamesToType == null) {
            Map<String, Integer> annotationTypes = new HashMap<String, Integer>();
            annotationTypes.put("javax.ejb.Stateful", 6);
            annotationTypes.put("javax.ejb.Stateless", 7);
            annotationTypes.put("javax.ejb.Singleton", 14);
            annotationTypes.put("javax.ejb.MessageDriven", 8);
            annotationTypes.put("javax.persistence.Entity", 9);
            annotationClassNamesToType = annotationTypes;
        }
        try {
            // Annotations are matched by class name, so the EJB and persistence classes need not
            // be loadable; the first match in getAnnotations order wins, and any exception gives
            // 0.
            for (int i = 0; i < clazz.getAnnotations().length; i++) {
                Annotation annotation = clazz.getAnnotations()[i];
                Integer componentType = annotationClassNamesToType.get(annotation.annotationType().getName());
                if (componentType != null && componentType.intValue() > 0) {
                    return componentType;
                }
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    private static ProbeContext2 getContextOrDisplayError(String probeName) {
        ProbeContext2 probeContext = getProbeContext(probeName);
        // When the probe is unknown, the names of all non-hidden probes are printed to stderr and
        // null is returned; the callers then do nothing.
        if (probeContext == null) {
            System.err.println("ZendeNo> Probe " + probeName + " not found.");
            System.err.println("ZendeNo> Available probes are: ");
            for (ProbeContext2 probeContext2 : ProbeHandler.getJavaCollector().allContexts) {
                if (!probeContext2.isHidden()) {
                    System.err.println("ZendeNo>   " + probeContext2.getName());
                }
            }
        }
        return probeContext;
    }

    /**
     * Sets the tracking of a probe.
     *
     * @param probeName name of the probe
     * @param trackingInfo see TrackingInfo
     * @param record recording status
     * @param recordTree record call tree
     */
    public static void setProbeTracking(String probeName, TrackingInfo trackingInfo, boolean record, boolean recordTree) {
        ProbeContext2 probeContext = getContextOrDisplayError(probeName);
        if (probeContext != null) {
            probeContext.getRecordingControl().setTracking(trackingInfo, record, recordTree);
        }
    }


    /**
     * Sets the recording of a probe.
     *
     * @param probeName name of the probe
     * @param record recording status
     * @param recordTree record call tree
     * @param recordEvents whether recording probe events.
     * @param specialParameters the first element, if present, is the payload flag
     */
    public static void setProbeRecording(String probeName, boolean record, boolean recordTree, boolean[] specialParameters, boolean recordEvents) {
        ProbeContext2 probeContext = getContextOrDisplayError(probeName);
        // Only the first element of specialParameters is read; if the array is null or empty, the
        // payload flag is false.
        setProbeRecording(record, recordTree,
                specialParameters != null && specialParameters.length > 0 ? specialParameters[0] : false, recordEvents, probeContext, getJavaThreadManagers0());
    }

    static void setProbeRecording(int probeId, boolean recording, boolean recordTree, boolean recordEvents,
            ZendeNoThreadManager[] threadManagers) {
        // The probe ID is turned into a name with ProbeNames, then looked up like the string
        // overload.
        ProbeContext2 probeContext = getContextOrDisplayError(ProbeNames.getProbeName(probeId));
        // The payload flag is false here.
        setProbeRecording(recording, recordTree, false, recordEvents, probeContext, threadManagers);
    }

    private static void setProbeRecording(boolean record, boolean recordTree, boolean payload, boolean recordEvents, ProbeContext2 probeContext, ZendeNoThreadManager[] threadManagers) {
        if (probeContext != null) {
            // Payload clearing and the descriptor transfer reset happen only when a probe switches
            // from not recording to recording; payload is cleared only for payload descriptors.
            if (!probeContext.isRecording() && record) {
                if (probeContext.getDescriptor() != null && probeContext.getDescriptor().isPayload()) {
                    ProbeHandler.clearPayload(probeContext.getProbeId());
                }
                ProbeHandler.resetDescriptorTransfer();
            }
            probeContext.getRecordingControl().setRecording(record, recordTree, payload, recordEvents, threadManagers);
        }
    }

    static void registerClassLoad(Class clazz, ClassLoader classLoader) {
        ClassLoadListener.getInstance().classLoaded(clazz, classLoader);
    }

    static void initModules() {
        // The agent properties are published first, independent of whether the export below
        // succeeds.
        registerAgentProperty(false);
        try {
            // Exports are attempted only when the RMI transport class exists; its absence is
            // reported only with zendeno.debugModules.
            Class exampleClass = Class.forName("sun.rmi.transport.Connection");
            // Modules.addExports is called reflectively, and getModule is looked up by name, so
            // this code also compiles and loads on pre-module runtimes. Failures after the RMI
            // class is found are always printed.
            try {
                Class modulesClass = Class.forName("jdk.internal.module.Modules");
                final Method getModuleMethod = Class.class.getMethod("getModule");
                Object rmiModule = getModuleMethod.invoke(exampleClass);
                Object ownModule = getModuleMethod.invoke(Agent.class);
                // The parameter types come from the runtime class of the module object, matching
                // the signature addExports(module, package name, module).
                Method addExportsMethod = modulesClass.getMethod("addExports", new Class[]{rmiModule.getClass(), String.class, rmiModule.getClass()});
                addExportsMethod.setAccessible(true);
                addExportsMethod.invoke(null, new Object[]{rmiModule, "sun.rmi.transport", ownModule});
                addExportsMethod.invoke(null, new Object[]{rmiModule, "sun.rmi.transport.tcp", ownModule});
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } catch (Throwable ex) {
            if (Boolean.getBoolean("zendeno.debugModules")) {
                ex.printStackTrace();
            }
        }
    }

	static {
		// Initialization runs only when the class name still contains "zendeno" and the
		// zendeno.noload system property is not true; otherwise no agent setup happens on class
		// load.
		if (Agent.class.getName().contains("zendeno") && !Boolean.getBoolean(PROPERTY_ZENDENO_NOLOAD)) {
			initStatic();
		}
	}

    private Agent() {
        // this is a util class -> private c'tor
    }
}
