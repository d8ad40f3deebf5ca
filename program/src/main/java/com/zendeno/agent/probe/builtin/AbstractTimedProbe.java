package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.ProbeThreadManager;
import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * Base of the probes that time the calls they intercept. The outermost intercepted call of a thread
 * becomes a timed node with the type and description that the probe gives it in {@link #enter}: it
 * is bound when the call starts and recorded as an event when {@link #exit} ends it. Subclasses
 * create the nodes and record them.
 */
public abstract class AbstractTimedProbe extends BaseProbe {
    protected MetaDataImpl metaData;

    private final ThreadLocal<TimedState> states = new ThreadLocal<TimedState>() {
        protected TimedState initialValue() {
            return createState();
        }
    };

    /**
     * Metadata of a timed probe: payloads, events, and the telemetries of the number and average
     * duration of its calls; the event types are numbered in the order of their names.
     */
    protected static ProbeMetaData timedMetaData(String name, String... typeNames) {
        MetaDataImpl md = (MetaDataImpl)ProbeMetaData.create(name).payload(true).events(true).telemetry(true);
        // Types are the indexes of the names, so ("Get", "Post") gives {0, 1}. The spot passed to
        // enter must be such an index.
        int[] types = new int[typeNames.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = i;
        }
        md.startTelemetryGroup(name + " Calls");
        md.addCountTelemetry("Calls", types, "c", true);
        md.startTelemetryGroup("Average Duration");
        md.addAverageDurationTelemetry("Average Duration", types, "d", true);
        md.customTypeNames(typeNames);
        return md;
    }

    @Override
    public void bind(ProbeContext2 context) {
        super.bind(context);
        metaData = context.getDescriptor();
    }

    protected TimedState createState() {
        return new TimedState();
    }

    protected abstract TimedNode createEvent(TimedState s, int spot, String staticDescription);

    protected abstract void bindEvent(TimedState s, TimedNode ev);

    protected abstract void recordEvent(TimedState s, TimedNode ev);

    /**
     * Starts timing an intercepted call, unless the thread is in such a call already.
     *
     * @param spot the event type
     * @param description the payload description, null if it is known only at the exit
     */
    protected void enter(int spot, String description) {
        TimedState s = states.get();
        // The depth grows on every enter, even when nothing is recorded, so that exit stays
        // balanced. Only the outermost call makes a node.
        if (s.depth++ == 0 && contextImpl.isRecording()) {
            TimedNode node = createEvent(s, spot, description);
            ProbeHandler.fillTimingAndId(contextImpl, node);
            bindEvent(s, node);
            // current is set only when recording at enter, so a call that starts unrecorded is
            // never recorded.
            s.current = node;
        }
    }

    /**
     * Ends the call that {@link #enter} started and records it.
     *
     * @param description the description if it is known only now, else null
     */
    protected void exit(String description) {
        TimedState s = states.get();
        // An exit without a matching enter leaves the depth at 0 and records nothing.
        if (s.depth > 0 && --s.depth == 0 && s.current != null) {
            TimedNode node = s.current;
            s.current = null;
            // A description given at exit replaces both the payload and the event description;
            // null keeps the one from enter.
            if (description != null) {
                node.setDescription(description);
                node.eventDescription = description;
            }
            // The duration is fixed before unbinding and recording, so it excludes their time.
            node.calculateDuration();
            contextImpl.unbindNode(node);
            recordEvent(s, node);
        }
    }

    /**
     * The intercepted call that the thread runs.
     */
    public static class TimedState {
        /**
         * The thread manager is taken when the thread's state is first created.
         */
        public final ProbeThreadManager key = ZendeNoThreadManager.getZendeNoThreadManager();
        public TimedNode node;
        int depth;
        TimedNode current;
    }

    /**
     * The payload of a timed call; its event has the payload's description unless the exit gives
     * another.
     */
    public static class TimedNode extends BasePayloadInfo {
        private final int eventType;
        private String eventDescription;

        public TimedNode(ProbeContext2 context, int spot, String staticDescription, MetaDataImpl metaData) {
            super(context.getProbeId(), staticDescription);
            this.eventType = spot;
            this.eventDescription = staticDescription;
        }

        public int getEventType() {
            return eventType;
        }

        public String getEventDescription() {
            return eventDescription;
        }
    }
}
