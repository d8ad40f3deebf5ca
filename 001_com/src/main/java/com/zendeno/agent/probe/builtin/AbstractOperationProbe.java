package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.ProbeThreadManager;
import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.api.agent.probe.InterceptorContext;

import java.util.List;

/**
 * Base of the probes that record the operations of a database client. The outermost intercepted
 * operation of a thread becomes a timed node: it is bound when the operation starts and recorded
 * as an event when it ends. Subclasses create the nodes and record them.
 */
public abstract class AbstractOperationProbe extends BaseProbe {
    /** Event type of a timed operation. */
    public static final int TYPE_OPERATION = 1;

    protected MetaDataImpl metaData;
    /**
     * Whether the event description names the operation in full (receiver, method and key).
     */
    protected boolean nameEnabled = true;

    private final ThreadLocal<OperationState> states = new ThreadLocal<OperationState>() {
        protected OperationState initialValue() {
            return new OperationState();
        }
    };

    @Override
    public void bind(ProbeContext2 context) {
        super.bind(context);
        metaData = context.getDescriptor();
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
        if (full && key != null) {
            sb.append(' ').append(key);
        }
        return sb.toString();
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        OperationState s = states.get();
        if (s.depth++ == 0 && contextImpl.isRecording()) {
            Object key = parameters != null && parameters.length > 0 ? parameters[0] : null;
            OperationNode node = newTimedNode(s, object, methodName, key, TYPE_OPERATION, methodName);
            ProbeHandler.fillTimingAndId(contextImpl, node);
            bindEvent(s, node);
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
        if (s.depth > 0 && --s.depth == 0 && s.node != null) {
            OperationNode node = s.node;
            s.node = null;
            node.calculateDuration();
            contextImpl.unbindNode(node);
            recordEvent(s, node);
        }
    }

    /**
     * The operation that the thread runs.
     */
    public static class OperationState {
        public final ProbeThreadManager key = ZendeNoThreadManager.getZendeNoThreadManager();
        public OperationNode node;
        int depth;
    }

    /**
     * The payload of an operation: the base name is its payload description, the full name the
     * description of its event.
     */
    public static class OperationNode extends BasePayloadInfo {
        private final String fullName;

        public OperationNode(ProbeContext2 context, int kind, String baseName, String fullName, MetaDataImpl metaData) {
            super(kind, baseName);
            this.fullName = fullName;
        }

        public int getEventType() {
            return getType();
        }

        public String getEventDescription() {
            return fullName;
        }
    }
}
