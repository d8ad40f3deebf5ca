package com.zendeno.agent.probe;

import com.zendeno.agent.Agent;
import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.definition.ProbeMode;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.ProbeNames;
import com.zendeno.core.connection.BaseConnection;

import java.io.IOException;
import java.util.Vector;

/**
 * The probes' link to the native agent, which keeps the call tree: method IDs for the methods that
 * probes add to it, payload timing and call sites. Also applies the probe settings of the session
 * configuration.
 */
public class ProbeHandler {
    /**
     * The start time of the probe recording, -1 until the next recording starts.
     */
    public static long startTime = -1;

    /**
     * One collector serves the whole agent; all static methods below delegate to it.
     */
    private static final JavaCollector javaCollector = new JavaCollector();
    /**
     * The field is volatile so that every thread sees the flag once it is set. The check and the
     * set are separate steps, so failures that happen at the same moment may each be printed.
     */
    private static volatile boolean throwableReported;

    /**
     * Where a task was created: the stack of the creating thread, as the native agent records it.
     * The same call site may be executed more than once (a repeated task).
     */
    public static class CallSite {
        private final String description;
        private int type;
        /**
         * The count starts at 1 because the creating execution counts.
         */
        private int executionCount = 1;
        private boolean multipleExecution;

        public CallSite(String description) {
            this.description = description;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Threads that reuse a call site change the count concurrently, hence the synchronization.
         */
        public synchronized void incrementExecutionCount() {
            executionCount++;
        }

        /**
         * @return whether the call site is used up; a site of a repeated task never is
         */
        public synchronized boolean decrementExecutionCount() {
            if (multipleExecution) {
                return false;
            }
            // For example, a count of 1 becomes 2 after one increment; the first decrement then
            // gives false and the second gives true.
            return --executionCount <= 0;
        }

        public void setMultipleExecution() {
            multipleExecution = true;
        }

        /**
         * Equality and hashing use the description alone; type and counts are ignored.
         */
        public boolean equals(Object o) {
            return o instanceof CallSite && description.equals(((CallSite)o).description);
        }

        public int hashCode() {
            return description.hashCode();
        }

        public String toString() {
            return description;
        }
    }

    private ProbeHandler() {
    }

    public static native CallSite getCallSite0(long threadId, boolean newEntry);

    /**
     * Fills the payload's timing slots (see {@link BasePayloadInfo}) for the thread, with a new
     * payload ID if withId is set.
     */
    public static native void fillPayloadInfo0(long[] data, int type, boolean withId, long threadId, int requestCount, long[] requests);

    public static native void enterInterceptionMethod0(long methodId, int componentType, long threadId);

    public static native void exitInterceptionMethod0(long methodId, long threadId);

    /**
     * The ID of the method under which the call tree shows an interception with this name.
     */
    public static native long getInterceptionMethodId(String name);

    public static native long getJavaScriptMethodId(String name);

    /**
     * @param negated whether the split is negated: its calls are shown outside the split method
     */
    public static native long getSplitMethodId(String name, boolean negated);

    /**
     * Reads the descriptions of probes, as the agent sends them and a snapshot keeps them (each
     * after a true: its ID, name and description; a false ends them), into the session.
     */
    public static void readDescriptors(AgentInput input, BaseConnection connection) throws IOException {
        // Java evaluates arguments left to right, so the stream order is id, name, then
        // description. Reordering the arguments changes what is read.
        while (input.readBoolean()) {
            connection.addProbeDescriptor(new ProbeDescriptor(input.readInt(), input.readUTF(), input.readUTF()));
        }
    }

    public static JavaCollector getJavaCollector() {
        return javaCollector;
    }

    /**
     * Starts the timing of a payload on the calling thread. While the probe's call tree is
     * recorded, the native agent fills the timing, a payload ID and the payload's place in the call
     * tree; otherwise the payload gets its start time and thread, which is all that its event needs.
     */
    public static void fillTimingAndId(ProbeContext2 context, BasePayloadInfo payload) {
        ZendeNoThreadManager threadManager = ZendeNoThreadManager.getZendeNoThreadManager();
        // The native path is used only while the call tree is recorded; otherwise no payload ID is
        // assigned.
        if (context.getRecordingControl().isCallTree()) {
            threadManager.fillTimingAndId(payload);
        } else {
            payload.start(threadManager.threadId);
        }
    }

    public static void clearPayload(int probeId) {
        javaCollector.clearPayload(probeId);
    }

    public static void resetDescriptorTransfer() {
        javaCollector.resetDescriptorTransfer();
    }

    /**
     * Reports the first failure of a probe; later ones are dropped, so that a failing probe does
     * not flood the profiled application's output.
     */
    public static void handleThrowable(Throwable t) {
        // The flag is never reset, so only one failure is reported for the life of the process.
        if (!throwableReported) {
            throwableReported = true;
            System.err.println("ZendeNo> Error in probe:");
            t.printStackTrace();
        }
    }

    /**
     * Applies the probe settings of a session: each {@code <probe name=".." enabled="..">} child of
     * the {@code probes} element configures the probe with that name.
     *
     * @param startRecording whether probes marked with recordOnStart start recording
     */
    public static void updateProbeConfig(XMLElement session, boolean startRecording) {
        // Without a session, all probe settings stay as they are.
        if (session == null) {
            return;
        }
        try {
            XMLElement probes = ProbeNames.findChildElement(session, "probes", false);
            if (probes == null) {
                return;
            }
            Vector children = probes.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XMLElement element = (XMLElement)children.get(i);
                ProbeContext2 context = javaCollector.getProbeContext(element.getStringAttribute("name", ""));
                if (context == null) {
                    // Elements whose name matches no probe are skipped.
                    continue;
                }
                // Only a BaseProbe takes settings. Any probe can still start recording below.
                if (context.getProbe() instanceof BaseProbe) {
                    BaseProbe probe = (BaseProbe)context.getProbe();
                    ProbeConfiguration configuration = probe.createConfiguration();
                    configuration.loadXml(element);
                    // A missing enabled attribute enables the probe.
                    probe.setConfiguration(configuration, element.getBooleanAttribute("enabled", true) ? ProbeMode.ENABLED : ProbeMode.DISABLED, false);
                }
                if (startRecording && element.getBooleanAttribute("recordOnStart", false)) {
                    // By default, payloads are recorded and events are not.
                    context.getRecordingControl().setRecording(true, true, element.getBooleanAttribute("payload", true),
                            element.getBooleanAttribute("events", false), Agent.getJavaThreadManagers0());
                }
            }
        } catch (IOException e) {
            // A failing element ends the loop. Probes before it keep their new settings, and
            // probes after it are left unchanged.
            System.err.println("ZendeNo> Invalid probe settings: " + e.getMessage());
        }
    }
}
