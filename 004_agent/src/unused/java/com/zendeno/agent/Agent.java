/*
 * Acts as the static-only bridge between the native profiling library and its Java side. The
 * static initializer runs initStatic only when the class name contains "zendeno" and the noload
 * property is not set. That sets up locks, the probe registry and a random instance id, loads the
 * trigger config on a daemon thread, publishes agent properties on pre-9 JVMs and warns about
 * risky VM options. vmInit later turns on interception and probe recording, warms up the callbacks
 * and starts the sampler thread. CPU and allocation recording share the profiling switch and the
 * call-tree flag, and each switches them off only when the other is also off.
 */
package com.zendeno.agent;

import com.zendeno.agent.mbean.MBeanRegistry;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.ProbeRegistry;
import com.zendeno.agent.probe.context.ProbeContext;
import com.zendeno.agent.probe.monitor.ClassLoadTracker;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.agent.probe.tracking.ConcurrencyProbe;
import com.zendeno.agent.sampler.Sampler;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.actions.HprofHeapdumpAction;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.ConnectionProperties;
import com.zendeno.agent.util.AgentStarter;
import com.zendeno.agent.util.ProbeIds;
import com.zendeno.agent.util.TempDirs;
import com.zendeno.agent.util.logging.LogSink;
import com.zendeno.agent.util.logging.LogSinks;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Agent {
    private static final String SAMPLER_THREAD_NAME = "_zendeno_sampler";
    private static final String COMM_THREAD_NAME = "_zendeno_comm_java";
    public static final String ZENDENO_CONNECTED_BUFFER_CLASS = "zendeno.connectedBufferClass";

    public native static boolean isJvmti11();

    private native static boolean hasConfig();

    /**
     * Zero means no id has been assigned yet; initVmIdentifier replaces it with a nonzero random
     * value.
     */
    public static long instanceId = 0;

    public static native void setFilters(String[] filters, boolean inclusive, String[] methodNames);

    private native static void runOfflineComm0(Object collector, int port);

    public native static void registerComponentType(Class componentClass, String heapdumpClassName, int type);

    public native static void registerDisplayName(Class componentClass, String displayName, String heapdumpClassName, int type);

    static native void addBookmark(String name);

    public native static void setThreadName(Thread thread, String threadName);

    private native static void updateVmStartTime0();

    public static void setOverrideThreadStatus(int javaThreadStatusOverride) {
        Agent.setOverrideThreadStatus0(javaThreadStatusOverride);
    }

    private native static void setOverrideThreadStatus0(int javaThreadStatusOverride);

    public static void resetOverrideThreadStatus() {
        Agent.resetOverrideThreadStatus0();
    }

    private native static void resetOverrideThreadStatus0();

    /**
     * Updates the VM start time and resets the probe start time.
     */
    public static void updateVmStartTime() {
        updateVmStartTime0();
        ProbeHandler.startTime = -1L;
    }

    public native static int getConfig(Object[] arrayHolder);

    private native static boolean isOffline();

    private native static int getPort();

    /**
     * Updates all config entries
     */
    static void updateConfig() {
        // One trigger config is read and handed to both the probe handler and the sampler, so both
        // work from the same XML; the false flag differs from initStatic, which passes true
        // outside attach mode.
        XMLElement triggerCfg = TriggerManager.updateConfig();
        ProbeHandler.updateProbeConfig(triggerCfg, false);
        Sampler.updateConfig(triggerCfg);
    }

    /**
     * Collects probe ids between setTracking calls; it is null whenever no batch is in progress.
     */
    private static List<Integer> trackingIds;

    /**
     * Callers send ids one per call and finish with -1, so 3, 7, -1 applies [3, 7] and clears the
     * list; a lone -1 applies an empty list because the list is created before the check.
     */
    static void setTracking(int probeId) {
        if (trackingIds == null) {
            trackingIds = new ArrayList<Integer>();
        }
        if (probeId == -1) { // End of the collected ids
            ConcurrencyProbe.applyTypes(trackingIds);
            trackingIds = null;
        } else {
            trackingIds.add(probeId);
        }
    }

    static long getAvailablePermGen() {
        return Sampler.getAvailablePermGen();
    }

    public static void startOfflineListener(final int port) {
        // Runs the offline communication on a daemon thread
        Thread oc = new Thread(COMM_THREAD_NAME) {
            {
                // A daemon thread does not keep the JVM alive, so the listener never blocks
                // shutdown.
                setDaemon(true);
            }

            public void run() {
                Agent.runOfflineComm0(ProbeHandler.getJavaCollector(), port);
            }
        };
        oc.start();
    }

    /**
     * Turning on enables the profiling switch and, with ct, call trees; record=true with ct=false
     * leaves call-tree recording as it was. Turning off disables both only when CPU recording is
     * off. The result is the call-tree state after the change.
     */
    static boolean setAllocRecording(boolean record, boolean ct) {
        InstrumentationCallee.setAllocRecording(record);
        if (record) {
            ProfilingSwitch.setEnabled(true);
            if (ct) {
                InstrumentationCallee.setCallTreeRecording(true);
            }
        } else {
            if (!cpuRecording) {
                InstrumentationCallee.setCallTreeRecording(false);
                ProfilingSwitch.setEnabled(false);
            }
        }
        return InstrumentationCallee.isCallTreeRecording();
    }


    /**
     * Shared with setAllocRecording, which reads it to decide whether call trees and the profiling
     * switch may be turned off.
     */
    private static boolean cpuRecording = false;

    static boolean setCpuRecording(boolean record, boolean ct) {
        boolean old = cpuRecording;
        cpuRecording = record;
        if (record) {
            ProfilingSwitch.setEnabled(true);
            if (ct) {
                // Descriptor transfer is reset only on an off-to-on change with call trees
                // requested, not when recording is already on.
                if (!old) {
                    ProbeHandler.resetDescriptorTransfer();
                }
                InstrumentationCallee.setCallTreeRecording(true);
            }
        } else {
            // The mirror image of setAllocRecording: call trees stay on while allocation recording
            // still needs them.
            if (!InstrumentationCallee.isAllocRecording()) {
                InstrumentationCallee.setCallTreeRecording(false);
                ProfilingSwitch.setEnabled(false);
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

    public static String triggerHprofDump(String fileName, boolean triggerGC, boolean selective, boolean useCompression) {
        // Without triggerGC the given name is dropped and a temp file is used. Otherwise the path
        // is checked by creating a 1-byte file and deleting it, and any failure there also falls
        // back to a temp file. For example, a path in a missing directory makes the constructor
        // throw, so a temp file is used instead.
        if (!triggerGC) {
            fileName = null;
        } else {
            try {
                RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
                raf.setLength(1);
                raf.close();
                new File(fileName).delete();
            } catch (Throwable t) {
                fileName = null;
            }
        }
        // The selective flag is passed on as the persist argument.
        return Agent.triggerHprofDump(LogSinks.DEFAULT, fileName, selective, useCompression);
    }

    public static String triggerHprofDump(LogSink logSink, String fileName, boolean persist, boolean useCompression) {
        try {
            if (fileName == null) {
                // The temp file gets the prefix "jdm" and a suffix that depends on compression. On
                // IOException the stack trace is printed and null is returned instead of a path.
                File temp = File.createTempFile("jdm", HprofHeapdumpAction.getTempSuffix(useCompression), TempDirs.getTempDir());
                fileName = temp.getAbsolutePath();
            } else {
                fileName = new File(fileName).getAbsolutePath();
            }
            return HprofHeapdumpAction.triggerHprofDump(logSink, fileName, persist, false, useCompression);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static ProbeContext getProbeContext(String probeId) {
        return ProbeHandler.getJavaCollector().getProbeContext(probeId);
    }

    public native static boolean hasHeapDump();

    public native static void retransform(Class<?> clazz);

    /**
     * Called only from the static initializer. All steps share one try, so an exception in an
     * early step skips the later ones, including assigning the instance id.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    private static void initStatic() {
        try {
            LockManager.prepare();
            ProbeRegistry.init();
            initVmIdentifier();
            if (hasConfig()) {
                Thread ti = new Thread("_zendeno_trigger_initializer") {
                    {
                        setDaemon(true);
                    }

                    public void run() {
                        XMLElement triggerCfg = TriggerManager.initialize();
                        // The second argument is true only outside attach mode, unlike
                        // updateConfig, which always passes false.
                        ProbeHandler.updateProbeConfig(triggerCfg, !AttachManager.attachMode);
                        Sampler.updateConfig(triggerCfg);
                    }
                };
                ti.start();
            }
            // On Java 9 and later, initModules publishes the same properties instead.
            if (!isJava9Plus()) {
                registerAgentProperty(false);
            }
            Agent.checkDangerousVMParameters();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static boolean isJava9Plus() {
        // Versions before 9 look like "1.8.0_292", later ones like "11.0.2"; a missing property
        // yields "" and counts as 9 or later.
        return !System.getProperty("java.version", "").startsWith("1.");
    }

    public static void initVmIdentifier() {
        SecureRandom random = new SecureRandom();
        // nextLong can return 0, which is the unset marker, so drawing repeats until the value is
        // nonzero.
        while (instanceId == 0) {
            instanceId = random.nextLong();
        }
    }

    public static native ZendeNoThreadManager[] getJavaThreadManagers0();

    public static void initFromController() {
    }

    /**
     * The recording flags are set before the starter runs. Failures in the starter and in MBean
     * registration are swallowed, so the callback warm-up and the sampler still start.
     */
    public static synchronized void vmInit(boolean isAttachMode) {
        InterceptionCallee.setInterceptionRecording(true);
        ProbeCallee.setProbeRecording(true);
        try {
            AgentStarter.start(isAttachMode);
        } catch (Throwable t) {
            // Ignore
        }
        if (isAttachMode) {
            try {
                MBeanRegistry.register();
            } catch (Throwable t) {
                // Ignore
            }
        }
        Agent.initTiming();
        startSampler();
        if (isAttachMode) {
            System.err.println("ZendeNo> Attach mode initialized");
        }
    }

    public static void startSampler() {
        Thread sampler = new Sampler(Agent.SAMPLER_THREAD_NAME);
        sampler.start();
    }

    public native static long getCounter();

    public native static void runnableSleep(int millis);

    public native static void setStoreThreadManagers(boolean store);

    public static void registerConnectionAgentProperty(boolean connected) {
        boolean debug = Boolean.getBoolean("zendeno.debugAgentMonitor");
        try {
            boolean needsPublishing = true;

            // The buffer is obtained once: from the static "connectedBuffer" field of the class
            // named by the system property, or as a newly published buffer. Later calls only
            // overwrite its contents.
            if (Agent.connectedBuffer == null) {
                final String ipconnCl = System.getProperty(Agent.ZENDENO_CONNECTED_BUFFER_CLASS);
                if (ipconnCl != null) {
                    Agent.connectedBuffer = Class.forName(ipconnCl).getField("connectedBuffer").get(null);
                } else {
                    // The created buffer already holds the value
                    Agent.connectedBuffer = ConnectionProperties.publishBuffer("zendeno.guiConnected", 3, 5, String.valueOf(connected), 10);
                    needsPublishing = false;
                }
            }

            if (needsPublishing) {
                // The text is written from position 0 and followed by a 0 byte. After "false",
                // writing "true" leaves the terminator at index 4, so readers stop before the
                // stale "e".
                ByteBuffer bb = (ByteBuffer) Agent.connectedBuffer;
                bb.position(0);
                byte[] b = String.valueOf(connected).getBytes();
                bb.put(b);
                bb.put((byte) 0);
            }
            if (debug) {
                System.err.println("Connection property published");
            }
        } catch (Throwable t) {
            if (debug) {
                System.err.println("Connection property not published");
                t.printStackTrace();
            }
        }
    }

    private static Object connectedBuffer;

    public static Object getConnectedBuffer() {
        return connectedBuffer;
    }

    public native static void registerThreadStart(Object thread);

    public static void registerAgentProperty(boolean connected) {
        boolean debug = Boolean.getBoolean("zendeno.debugAgentMonitor");
        try {
            try {
                // "zendeno.loaded" has its own try, so a failure there does not stop the remaining
                // properties.
                ConnectionProperties.publish("zendeno.loaded", 1, 5, "true");
            } catch (Throwable t) {
                // Ignore
            }

            // Unconnected agents publish protocol 55, the native port and the offline flag;
            // connected agents only update the connection buffer.
            if (!connected) {
                ConnectionProperties.publish("zendeno.protocol", 1, 5, String.valueOf(55));
                ConnectionProperties.publish("zendeno.port", 1, 5, String.valueOf(getPort()));
                ConnectionProperties.publish("zendeno.offline", 1, 5, String.valueOf(isOffline()));
            } else {
                Agent.registerConnectionAgentProperty(true);
            }
            if (debug) {
                System.err.println("Agent properties published");
            }
        } catch (Throwable t) {
            if (debug) {
                System.err.println("Agent properties not published");
                t.printStackTrace();
            }
        }
    }

    public native static void setClassProbeRecording(boolean entryExit);

    /**
     * Ten enter/exit pairs run through the filter callbacks before the sampler starts.
     */
    private static void initTiming() {
        // Warm up the instrumentation callbacks
        for (int i = 0; i < 10; i++) {
            InstrumentationCallee.__ejt_filter_enterMethod((short) 1, (short) 0, (short) 0);
            InstrumentationCallee.__ejt_filter_exitMethod((short) 0, (short) 0);
        }
    }

    public native static long getTag(Object o);

    private static void checkDangerousVMParameters() {
        List<String> dangerous = VmOptionChecker.getInstance().getDangerousParameters();
        if (dangerous.size() > 0) {
            System.err.println("ZendeNo> WARNING: Dangerous VM parameters detected: " + dangerous);
            System.err.println("ZendeNo> The profiling interface of the JVM might crash for certain operations");
        }
    }

    /**
     * Maps annotation class names to component type codes and is built lazily on first use.
     */
    private static Map<String, Integer> annotationClassNamesToType;

    /**
     * Returns the code of the first class annotation found in the map with a positive value, or 0
     * when none matches or reflection throws. For example, a class annotated with
     * javax.ejb.Stateless gives 7.
     */
    public static int checkAnnotatedComponent(Class<?> cl) {
        if (annotationClassNamesToType == null) {
            Map<String, Integer> buildUp = new HashMap<String, Integer>();
            buildUp.put("javax.ejb.Stateful", 6);
            buildUp.put("javax.ejb.Stateless", 7);
            buildUp.put("javax.ejb.Singleton", 14);
            buildUp.put("javax.ejb.MessageDriven", 8);
            buildUp.put("javax.persistence.Entity", 9);
            // The map is filled in a local variable before assignment, so the field never holds a
            // partly filled map.
            annotationClassNamesToType = buildUp;
        }
        try {
            for (int i = 0; i < cl.getAnnotations().length; i++) {
                Annotation ann = cl.getAnnotations()[i];
                Integer type = annotationClassNamesToType.get(ann.annotationType().getName());
                if (type != null && type > 0) {
                    return type;
                }
            }
        } catch (Throwable t) {
            // Ignore
        }
        return 0;
    }

    /**
     * The zendeno.noload property tells to not load the profiling agent.
     */
    public static final String PROPERTY_ZENDENO_NOLOAD = "zendeno.noload";

    static {
        // Setup is skipped if this class name does not contain "zendeno", or if
        // -Djprofiler.noload=true is set.
        if (Agent.class.getName().contains("zendeno") && !Boolean.getBoolean(PROPERTY_ZENDENO_NOLOAD)) {
            Agent.initStatic();
        }
    }

    /**
     * On a miss it prints every non-hidden probe name to stderr and returns null, which the
     * setProbeRecording and setProbeTracking callers then ignore.
     */
    private static ProbeContext getContextOrDisplayError(String name) {
        ProbeContext ctx = getProbeContext(name);
        if (ctx == null) {
            System.err.println("ZendeNo> Probe " + name + " not found.");
            System.err.println("ZendeNo> Available probes are: ");
            for (ProbeContext pb : ProbeHandler.getJavaCollector().allContexts) {
                if (!pb.isHidden()) {
                    System.err.println("ZendeNo>   " + pb.getName());
                }
            }
        }
        return ctx;
    }

    public static void setProbeRecording(String probeName, boolean recordOnParam, boolean callTreeOnParam, boolean[] sampleAllocParam, boolean sample) {
        ProbeContext pb = getContextOrDisplayError(probeName);
        // Only the first array element counts; a null or empty array means allocation recording is
        // off.
        boolean allocOnParam = (sampleAllocParam != null) && (sampleAllocParam.length > 0) ? sampleAllocParam[0] : false;
        setProbeRecording(recordOnParam, callTreeOnParam, allocOnParam, sample, pb, Agent.getJavaThreadManagers0());
    }

    static void setProbeRecording(int id, boolean recording, boolean ct, boolean alloc, ZendeNoThreadManager[] topLevel) {
        // The id-based variant never samples and resolves the probe by its name from ProbeIds.
        setProbeRecording(recording, ct, alloc, false, getContextOrDisplayError(ProbeIds.getName(id)), topLevel);
    }

    private static void setProbeRecording(boolean recordOnParam, boolean cppCode, boolean allocOnParam, boolean sample, ProbeContext pb, ZendeNoThreadManager[] topLevelParam) {
        if (pb != null) {
            // Work runs only when recording goes from off to on: a payload descriptor's old
            // payload is cleared and descriptor transfer is reset before the controller is
            // switched.
            if (!pb.isRecording() && recordOnParam) {
                if (pb.getDescriptor() != null && pb.getDescriptor().isPayload()) {
                    // Clear the existing payload before recording starts again
                    ProbeHandler.clearPayload(pb.getPayloadKey());
                }
                ProbeHandler.resetDescriptorTransfer();
            }
            pb.getController().setRecording(recordOnParam, cppCode, allocOnParam, sample, topLevelParam);
        }
    }

    public static void setProbeTracking(String probeName, TrackingInfo bi, boolean track, boolean installInGUI) {
        ProbeContext pb = getContextOrDisplayError(probeName);
        if (pb != null) {
            pb.getController().setTracking(bi, track, installInGUI);
        }
    }

    private Agent() {}

    static void registerClassLoad(Class<?> clazz, ClassLoader classLoader) {
        ClassLoadTracker.getInstance().registerClassLoad(clazz, classLoader);
    }

    static void initModules() { // Publishes the agent properties and exports the sun.rmi.transport packages
        registerAgentProperty(false);
        try {
            // If the Connection class is absent, the outer catch skips the exports and prints only
            // with zendeno.debugModules; failures in the export steps below are always printed.
            Class<?> connCl = Class.forName("sun.rmi.transport.Connection");
            try {
                // Done reflectively:
                // Modules.addExports(Connection.class.getModule(), "sun.rmi.transport", Agent.class.getModule())
                Class<?> modules = Class.forName("jdk.internal.module.Modules");
                Method getModuleMethod = Class.class.getMethod("getModule");
                Object m1 = getModuleMethod.invoke(connCl);
                Object m2 = getModuleMethod.invoke(Agent.class);
                // The addExports method is looked up using the runtime class of the first module
                // for both module parameters.
                Method exportsMethod = modules.getMethod("addExports", new Class<?>[]{m1.getClass(), String.class, m1.getClass()});
                // Needed because jdk.internal.module.Modules is internal, so its method is not
                // accessible by default.
                exportsMethod.setAccessible(true);
                exportsMethod.invoke(null, m1, "sun.rmi.transport", m2);
                exportsMethod.invoke(null, m1, "sun.rmi.transport.tcp", m2);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            if (Boolean.getBoolean("zendeno.debugModules")) {
                t.printStackTrace();
            }
        }
    }
}
