package com.zendeno.agent.probe.monitor;

import com.zendeno.agent.ProbeThreadManager;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.structures.MetaDataImpl;

import java.util.List;

/**
 * The operation probe base ({@link com.zendeno.agent.probe.builtin.AbstractOperationProbe}) under
 * the names that this package's probes use: the thread's state is a {@link Context}, the operation
 * node a {@link Record}, which the subclass describes, enters and finishes.
 */
public abstract class AbstractOperationProbe extends com.zendeno.agent.probe.builtin.AbstractOperationProbe {
    /**
     * Whether the description of a request names it in full.
     */
    protected boolean detailed = true;

    protected abstract void finishRecord(Context context, Record record);

    protected abstract void enterRecord(Context context, Record record);

    protected abstract Record describeOperation(Context context, Object connection, StringBuilder builder, int telemetryId);

    protected abstract Record describeObjects(Object objects, Context context, StringBuilder builder);

    protected abstract Record describeRequest(Context context, Object method, String name, Object firstArg, int telemetryId, String description);

    protected abstract Record describeRequests(List requests, Context context, StringBuilder builder);

    /**
     * Override this to change how a request description is built; full asks for the complete
     * description.
     */
    protected String formatDescription(Context context, Object method, String name, Object firstArg, int telemetryId, boolean full) {
        return buildTimedName(context, method, name, firstArg, telemetryId, full);
    }

    @Override
    protected OperationState createState() {
        // Must be a Context, because the final hooks below cast the state to it.
        return new Context();
    }

    @Override
    protected final void recordEvent(OperationState s, OperationNode n) {
        // These hooks are final and cast the state to Context and the node to Record, so
        // subclasses must create only those types or the casts fail.
        finishRecord((Context)s, (Record)n);
    }

    @Override
    protected final void bindEvent(OperationState s, OperationNode n) {
        enterRecord((Context)s, (Record)n);
    }

    @Override
    protected final OperationNode newOperationNode(OperationState s, Object object, StringBuilder sb, int kind) {
        // The base's kind argument arrives as telemetryId.
        return describeOperation((Context)s, object, sb, kind);
    }

    @Override
    protected final OperationNode newObjectsNode(Object object, OperationState s, StringBuilder sb) {
        return describeObjects(object, (Context)s, sb);
    }

    @Override
    protected final OperationNode newTimedNode(OperationState s, Object object, String method, Object key, int type, String baseName) {
        // The arguments are renamed: the method string becomes name, key becomes firstArg, type
        // becomes telemetryId and baseName becomes description.
        return describeRequest((Context)s, object, method, key, type, baseName);
    }

    @Override
    protected final OperationNode newRequestsNode(List list, OperationState s, StringBuilder sb) {
        return describeRequests(list, (Context)s, sb);
    }

    public static class Context extends OperationState {
        /**
         * The base's key under this package's name; it is the same object.
         */
        public final ProbeThreadManager thread = key;
        public Record record;
    }

    public static class Record extends OperationNode {

        public Record(ProbeContext2 context, int telemetryId, String shortName, String description, MetaDataImpl metaData) {
            super(context, telemetryId, shortName, description, metaData);
        }

        public int getTypeId() {
            return getEventType();
        }
    }
}
