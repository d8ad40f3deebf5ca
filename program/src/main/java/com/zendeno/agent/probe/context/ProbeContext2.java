package com.zendeno.agent.probe.context;

import com.zendeno.agent.ProbeCallee;
import com.zendeno.agent.ProbeThreadManager;
import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.agent.probe.ClassTypeRegistry;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.probe.interception.Interception;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.InterceptorProbe;
import com.zendeno.api.agent.probe.Probe;
import com.zendeno.api.agent.probe.ProbeMetaData;

import java.util.ArrayDeque;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The agent's side of one probe: its name and ID, its recording state, and the services through
 * which the probe records payloads and events. As an interception it passes the intercepted calls
 * to the probe while probe recording is on.
 */
public class ProbeContext2 extends Interception implements InterceptorContext {
    /** The most events of one probe that a thread keeps until they are transferred. */
    public static final int MAXIMUM_EVENTS = 10000;

    private final String name;
    private final Probe probe;
    private final EventType eventType;
    private final boolean hidden;
    private final Info info = new Info();
    private final RecordingControl recordingControl = new RecordingControl();
    private final ClassTypeRegistry classTypeRegistry = new ClassTypeRegistry();
    private final Services services = new Services();
    /**
     * Each thread gets its own stack, created empty on first use, so bindNode and unbindNode need
     * no null check.
     */
    private final ThreadLocal<ArrayDeque<BasePayloadInfo>> boundNodes = new ThreadLocal<ArrayDeque<BasePayloadInfo>>() {
        protected ArrayDeque<BasePayloadInfo> initialValue() {
            return new ArrayDeque<BasePayloadInfo>();
        }
    };
    private MetaDataImpl descriptor;

    public ProbeContext2(String name, Class eventTypeClass, Probe probe) {
        // These constructors default the ID to 0 and the hidden flag to false.
        this(name, eventTypeClass, probe, 0, false);
    }

    public ProbeContext2(String name, Class eventTypeClass, Probe probe, int id) {
        this(name, eventTypeClass, probe, id, false);
    }

    /**
     * @param eventTypeClass the class of the event type, instantiated through its no-argument
     *                       constructor
     * @param hidden whether the probe is left out of the list of available probes
     */
    public ProbeContext2(String name, Class eventTypeClass, Probe probe, int id, boolean hidden) {
        // The ID is kept by Interception; getProbeId and getKey return it.
        super(id);
        this.name = name;
        this.probe = probe;
        this.hidden = hidden;
        try {
            // A class without an accessible no-argument constructor, or one that cannot be
            // instantiated, gives IllegalArgumentException naming the class. A class that is not
            // an EventType fails the cast with ClassCastException.
            this.eventType = (EventType)eventTypeClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create event type " + eventTypeClass, e);
        }
        // Binding comes last because it hands out this, and every final field is assigned by then.
        if (probe instanceof BaseProbe) {
            ((BaseProbe)probe).bind(this);
        }
    }

    public String getName() {
        return name;
    }

    public Probe getProbe() {
        return probe;
    }

    public int getProbeId() {
        return getId();
    }

    public EventType getEventType() {
        return eventType;
    }

    /**
     * The data that the context keeps of its events: its event type, such as the
     * {@link SnapshotProbeData} of a loaded snapshot.
     */
    public EventType getPayload() {
        return eventType;
    }

    /**
     * The key under which a snapshot keeps the probe's events: the probe ID, which is the type of
     * its events.
     */
    public Object getKey() {
        // The key is the ID boxed as an Integer.
        return getProbeId();
    }

    public boolean isHidden() {
        return hidden;
    }

    public Info getInfo() {
        return info;
    }

    public RecordingControl getRecordingControl() {
        return recordingControl;
    }

    public ClassTypeRegistry getClassTypeRegistry() {
        return classTypeRegistry;
    }

    public Services getServices() {
        return services;
    }

    public boolean isRecording() {
        return recordingControl.recording;
    }

    /**
     * The probe's metadata, read once; null if the probe has none.
     */
    public MetaDataImpl getDescriptor() {
        // Only a MetaDataImpl is cached. For any other metadata this returns null and asks the
        // probe again on each call.
        if (descriptor == null) {
            ProbeMetaData metaData = probe.getMetaData();
            if (metaData instanceof MetaDataImpl) {
                descriptor = (MetaDataImpl)metaData;
            }
        }
        return descriptor;
    }

    public InterceptionMethod[] getInterceptionMethods() {
        // Returns null for a probe that does not intercept methods.
        return probe instanceof InterceptorProbe ? ((InterceptorProbe)probe).getInterceptionMethods() : null;
    }

    /**
     * Makes the node the current payload of the calling thread; while payloads are recorded, it is
     * kept for the call tree.
     */
    public void bindNode(ProbeThreadManager threadManager, BasePayloadInfo node) {
        // The node is pushed even when not recording, so the stack stays balanced with unbindNode
        // whatever recording does in between.
        boundNodes.get().push(node);
        if (recordingControl.recording && recordingControl.payload) {
            // The node is handed to the collector only while both recording and payload are on.
            ProbeHandler.getJavaCollector().addPayload(getProbeId(), node);
        }
    }

    public void unbindNode(BasePayloadInfo node) {
        // Removes the first equal node wherever it lies in the stack, not only the top. A node
        // that is not there leaves the stack unchanged.
        boundNodes.get().remove(node);
    }

    /**
     * The event for a finished payload node.
     */
    public ProbeEvent buildEvent(ProbeThreadManager threadManager, BasePayloadInfo node, int type, Object value) {
        // A ZendeNoThreadManager supplies its own thread ID; any other manager falls back to the
        // ID kept on the node.
        long threadId = threadManager instanceof ZendeNoThreadManager ? ((ZendeNoThreadManager)threadManager).threadId : node.getThreadManagerId();
        return new ProbeEvent(getProbeId(), type, node.getDescription(), node.getTime(BasePayloadInfo.START_TIME),
                node.getTime(BasePayloadInfo.DURATION), threadId, value);
    }

    /**
     * Keeps the event with the calling thread's events while events are recorded.
     */
    public void addEvent(ProbeEvent event) {
        // Without both recording and events on, the event is dropped.
        if (recordingControl.recording && recordingControl.events) {
            // Kept with the calling thread's events under eventType, with MAXIMUM_EVENTS passed on
            // as the limit. setRecording clears these events when recording starts.
            ZendeNoThreadManager.getZendeNoThreadManager().addEvent(eventType, event, MAXIMUM_EVENTS);
        }
    }

    public void interceptEnter(Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // The global probe-recording switch is checked on every enter, and only an
        // InterceptorProbe receives the call. The exit methods below check the same way.
        if (ProbeCallee.isProbeRecording() && probe instanceof InterceptorProbe) {
            ((InterceptorProbe)probe).interceptionEnter(this, object, declaringClass, declaringClassName, methodName, methodSignature, parameters);
        }
    }

    public void interceptExit(Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        if (ProbeCallee.isProbeRecording() && probe instanceof InterceptorProbe) {
            ((InterceptorProbe)probe).interceptionExit(this, declaringClass, declaringClassName, methodName, methodSignature, returnValue);
        }
    }

    public void interceptExceptionExit(Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        if (ProbeCallee.isProbeRecording() && probe instanceof InterceptorProbe) {
            ((InterceptorProbe)probe).interceptionExceptionExit(this, declaringClass, declaringClassName, methodName, methodSignature, exception);
        }
    }

    public String toString() {
        return name;
    }

    /**
     * Where the probe came from.
     */
    public static class Info {
        private boolean providerProbe;
        private boolean runtimeProbe;
        private boolean registered;

        /** A probe of the class named by zendeno.probeProvider. */
        public void setProviderProbe(boolean providerProbe) {
            this.providerProbe = providerProbe;
        }

        public boolean isProviderProbe() {
            return providerProbe;
        }

        /** A probe registered while the JVM runs (custom probes). */
        public void setRuntimeProbe(boolean runtimeProbe) {
            this.runtimeProbe = runtimeProbe;
        }

        public boolean isRuntimeProbe() {
            return runtimeProbe;
        }

        /**
         * There is no way to unmark; once registered, always registered.
         */
        public void markRegistered() {
            registered = true;
        }

        public boolean isRegistered() {
            return registered;
        }
    }

    /**
     * What is recorded of the probe.
     */
    public class RecordingControl {
        private volatile boolean recording;
        private volatile boolean callTree;
        private volatile boolean payload;
        private volatile boolean events;
        /**
         * Copy-on-write, so getTracked can be iterated while other threads change tracking. Each
         * change copies the set.
         */
        private final Set<TrackingInfo> tracked = new CopyOnWriteArraySet<TrackingInfo>();

        /**
         * When recording starts, the events that the threads kept from an earlier recording are
         * dropped.
         *
         * @param threadManagers the thread managers of all threads
         */
        public void setRecording(boolean recording, boolean callTree, boolean payload, boolean events, ZendeNoThreadManager[] threadManagers) {
            // Old events are dropped only on the switch from off to on. A repeated call with
            // recording already on keeps what was gathered. Null managers skip the clearing.
            if (recording && !this.recording && threadManagers != null) {
                for (ZendeNoThreadManager threadManager : threadManagers) {
                    threadManager.removeEvents(eventType);
                }
            }
            // recording is written last, so a thread that reads the new recording value also sees
            // the new callTree, payload and events flags.
            this.callTree = callTree;
            this.payload = payload;
            this.events = events;
            this.recording = recording;
        }

        public boolean isCallTree() {
            return callTree;
        }

        public boolean isPayload() {
            return payload;
        }

        public boolean isEvents() {
            return events;
        }

        /**
         * Starts or stops tracking the hot spots or control objects of the tracking info.
         *
         * @param showInGui whether the tracked values are shown in the GUI's tracker view
         */
        public void setTracking(TrackingInfo trackingInfo, boolean track, boolean showInGui) {
            // As with any set, adding an entry twice keeps one, and removing an absent one does
            // nothing.
            if (track) {
                tracked.add(trackingInfo);
            } else {
                tracked.remove(trackingInfo);
            }
        }

        public Set<TrackingInfo> getTracked() {
            // This is the live set, so callers see later changes. Its iterators work on a copy
            // taken when they start.
            return tracked;
        }
    }

    /**
     * The thread services for the probe.
     */
    public class Services {
        /**
         * The calling thread's manager, through which the probe enters methods into the call tree.
         */
        public ProbeThreadManager getInterceptor() {
            // Returns the calling thread's manager, so a result taken on one thread belongs to
            // that thread only.
            return ZendeNoThreadManager.getZendeNoThreadManager();
        }
    }
}
