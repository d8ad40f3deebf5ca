package com.zendeno.agent.probe.monitor;

import com.zendeno.agent.ProbeThreadManager;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.structures.MetaDataImpl;

/**
 * The timed probe base ({@link com.zendeno.agent.probe.builtin.AbstractTimedProbe}) under the names
 * that this package's probes use: the thread's state is a {@link Context}, the timed node a
 * {@link Record}, created, entered and finished by the subclass.
 */
public abstract class AbstractTimedProbe extends com.zendeno.agent.probe.builtin.AbstractTimedProbe {

    protected abstract Record createRecord(Context context, int telemetryId, String description);

    protected abstract void enterRecord(Context context, Record record);

    protected abstract void finishRecord(Context context, Record record);

    @Override
    protected TimedState createState() {
        // Must be a Context, because the final hooks below cast the state to it.
        return new Context();
    }

    @Override
    protected final TimedNode createEvent(TimedState s, int spot, String staticDescription) {
        // The base's spot is passed on as the telemetry ID. Records created here must be Records,
        // because bindEvent and recordEvent cast to that type.
        return createRecord((Context)s, spot, staticDescription);
    }

    @Override
    protected final void bindEvent(TimedState s, TimedNode ev) {
        enterRecord((Context)s, (Record)ev);
    }

    @Override
    protected final void recordEvent(TimedState s, TimedNode ev) {
        finishRecord((Context)s, (Record)ev);
    }

    public static class Context extends TimedState {
        /**
         * The base's key under this package's name; it is the same object.
         */
        public final ProbeThreadManager thread = key;
        public Record record;
    }

    public static class Record extends TimedNode {

        public Record(ProbeContext2 context, int telemetryId, String description, MetaDataImpl metaData) {
            super(context, telemetryId, description, metaData);
        }

        public int getTypeId() {
            return getEventType();
        }
    }
}
