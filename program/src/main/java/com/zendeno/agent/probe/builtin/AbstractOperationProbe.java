package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.ProbeThreadManager;
import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

import java.util.List;

/**
 * Base of the probes that record the operations of a database client. The outermost intercepted
 * operation of a thread becomes a node: a query or a single operation is named after the receiver
 * (collection, table or keyspace), the method and its first argument; a list argument makes an
 * objects node ("N objects"), or a requests node ("N requests") for batches; other operations are
 * grouped per receiver. The node is bound when the operation starts and recorded as an event when
 * it ends.
 */
public abstract class AbstractOperationProbe extends BaseProbe {
    /** Event type of the operations that no other type covers. */
    public static final int TYPE_OTHER = 0;
    /** Event type of a single operation. */
    public static final int TYPE_OPERATION = 1;
    /** Event type of a query. */
    public static final int TYPE_QUERY = 2;
    /** Event type of an operation on many objects or requests. */
    public static final int TYPE_BULK = 3;

    /**
     * Prefixes are matched case-sensitively and queries are checked first, so "getAndIncrement"
     * counts as a query.
     */
    private static final String[] QUERY_PREFIXES = {"find", "get", "count", "exists", "distinct", "aggregate", "scan"};
    private static final String[] OPERATION_PREFIXES = {"insert", "update", "delete", "replace", "put", "increment", "append", "execute", "remove", "save"};
    /**
     * The methods are tried in this order, and the first non-null result wins.
     */
    private static final String[] RECEIVER_NAME_METHODS = {"getNamespace", "getName", "getLoggedKeyspace", "getKeyspace"};

    protected MetaDataImpl metaData;
    /**
     * Whether the event description names the operation in full (receiver, method and key).
     */
    protected boolean nameEnabled = true;

    /**
     * State is kept per thread, so each thread counts its own nesting depth.
     */
    private final ThreadLocal<OperationState> states = new ThreadLocal<OperationState>() {
        protected OperationState initialValue() {
            return createState();
        }
    };

    /**
     * Metadata of an operation probe with the event types TYPE_OTHER .. TYPE_BULK.
     */
    protected static ProbeMetaData operationMetaData(String name) {
        MetaDataImpl md = (MetaDataImpl)ProbeMetaData.create(name).payload(true).events(true).telemetry(true);
        md.startTelemetryGroup(name + " Operations");
        // Both telemetries cover all four types. The type names below must keep the order of the
        // constants 0 to 3.
        md.addCountTelemetry("Operations", new int[]{TYPE_OTHER, TYPE_OPERATION, TYPE_QUERY, TYPE_BULK}, "c", true);
        md.startTelemetryGroup("Average Operation Duration");
        md.addAverageDurationTelemetry("Average Operation Duration", new int[]{TYPE_OTHER, TYPE_OPERATION, TYPE_QUERY, TYPE_BULK}, "d", true);
        md.customTypeNames("Other", "Operation", "Query", "Bulk");
        return md;
    }

    @Override
    public void bind(ProbeContext2 context) {
        super.bind(context);
        metaData = context.getDescriptor();
    }

    protected OperationState createState() {
        return new OperationState();
    }

    protected abstract void recordEvent(OperationState s, OperationNode n);

    protected abstract void bindEvent(OperationState s, OperationNode n);

    protected abstract OperationNode newOperationNode(OperationState s, Object object, StringBuilder sb, int kind);

    protected abstract OperationNode newObjectsNode(Object object, OperationState s, StringBuilder sb);

    protected abstract OperationNode newTimedNode(OperationState s, Object object, String method, Object key, int type, String baseName);

    protected abstract OperationNode newRequestsNode(List list, OperationState s, StringBuilder sb);

    /**
     * "receiver.method" and, with full set, the key, e.g. "users.find {name: x}".
     */
    protected String buildTimedName(OperationState s, Object object, String method, Object key, int type, boolean full) {
        StringBuilder sb = new StringBuilder();
        if (object != null) {
            sb.append(object).append('.');
        }
        sb.append(method);
        // For example, "users", "find" and "{name: x}" give "users.find {name: x}"; without full
        // the result is "users.find".
        if (full && key != null) {
            sb.append(' ').append(key);
        }
        return sb.toString();
    }

    /**
     * The name of a client object (collection namespace, table or keyspace name), else its class.
     */
    protected static String receiverName(Object object) {
        for (String name : RECEIVER_NAME_METHODS) {
            Object value = call(object, name);
            if (value != null) {
                return value.toString();
            }
        }
        // When no method yields a value, the simple class name is used.
        return object.getClass().getSimpleName();
    }

    private static boolean startsWithAny(String methodName, String[] prefixes) {
        for (String prefix : prefixes) {
            if (methodName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        OperationState s = states.get();
        // The depth grows on every enter, even when nothing is recorded, so that exit stays
        // balanced. Only the outermost call can make a node.
        if (s.depth++ == 0 && contextImpl.isRecording()) {
            // A static call has no receiver, so the declaring class name is used.
            String receiver = object == null ? declaringClassName : receiverName(object);
            // Only the first argument serves as the key.
            Object key = parameters != null && parameters.length > 0 ? parameters[0] : null;
            OperationNode node;
            if (key instanceof List) {
                // A list is checked before the prefixes, so "insertMany(list)" becomes an objects
                // node. "atch" and "ulk" match both "batch" and "Batch", and both "bulk" and
                // "Bulk".
                node = methodName.contains("atch") || methodName.contains("ulk")
                        ? newRequestsNode((List)key, s, new StringBuilder(receiver).append('.').append(methodName))
                        : newObjectsNode(key, s, new StringBuilder(receiver).append('.').append(methodName).append(' '));
            } else if (startsWithAny(methodName, QUERY_PREFIXES)) {
                node = newTimedNode(s, receiver, methodName, key, TYPE_QUERY, receiver + '.' + methodName);
            } else if (startsWithAny(methodName, OPERATION_PREFIXES)) {
                node = newTimedNode(s, receiver, methodName, key, TYPE_OPERATION, receiver + '.' + methodName);
            } else {
                node = newOperationNode(s, "." + methodName, new StringBuilder(receiver), TYPE_OTHER);
            }
            // Timing is filled before binding, so the bound node already has its start.
            ProbeHandler.fillTimingAndId(contextImpl, node);
            bindEvent(s, node);
            // current is set only when recording at enter. A call that starts unrecorded is never
            // recorded, even if recording begins during it.
            s.current = node;
        }
    }

    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        exit();
    }

    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        exit();
    }

    private void exit() {
        OperationState s = states.get();
        // The guard keeps the depth at 0 for an exit that has no matching enter.
        if (s.depth > 0 && --s.depth == 0 && s.current != null) {
            OperationNode node = s.current;
            // current is cleared before recording, so the thread's next outermost call starts
            // fresh even if recording fails.
            s.current = null;
            // The duration is fixed before unbinding, so it excludes the time spent recording.
            node.calculateDuration();
            contextImpl.unbindNode(node);
            recordEvent(s, node);
        }
    }

    /**
     * The operation that the thread runs.
     */
    public static class OperationState {
        /**
         * The thread manager is taken when the thread's state is first created, on its first
         * intercepted call.
         */
        public final ProbeThreadManager key = ZendeNoThreadManager.getZendeNoThreadManager();
        public OperationNode node;
        int depth;
        OperationNode current;
    }

    /**
     * The payload of an operation: the base name is its payload description, the full name the
     * description of its event.
     */
    public static class OperationNode extends BasePayloadInfo {
        private final int eventType;
        private final String fullName;

        public OperationNode(ProbeContext2 context, int kind, String baseName, String fullName, MetaDataImpl metaData) {
            // The base name is the payload description; the event uses fullName instead.
            super(context.getProbeId(), baseName);
            this.eventType = kind;
            this.fullName = fullName;
        }

        public int getEventType() {
            return eventType;
        }

        public String getEventDescription() {
            return fullName;
        }
    }
}
