package com.zendeno.frontend.shared.detail.tree;

import com.zendeno.api.platform.structures.Payload;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.settings.profiling.ThreadStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The call tree of an analysis in payload scope: the same nodes with the same data, each with only
 * the payloads whose names (descriptions) its host accepts and does not exclude and that have time
 * in the selected thread status (all of them for {@link ThreadStatus#ALL}).
 */
public class PayloadFilter extends InvocationFilter {
    /** What decides on a payload's name. */
    public interface Host {
        /** Whether payloads of the name are left out. */
        boolean isExcludedName(String name);

        /** Whether payloads of the name are kept. */
        boolean acceptsName(String name);
    }

    /**
     * The unfiltered node. Its payloads are read and filtered again on every count or iteration,
     * so a change of the host's names shows at the next call.
     */
    private final InvocationFilter node;
    private final Host host;
    private final ThreadStatus status;

    private PayloadFilter(InvocationFilter node, Host host, ThreadStatus status) {
        // Shares the wrapped node's data, so only the payload list differs from the original node.
        super(node.getData());
        this.node = node;
        this.host = host;
        this.status = status;
    }

    /** The tree below root, its payloads filtered for the host and the thread status. */
    public static InvocationFilter wrap(InvocationFilter root, Host host, ThreadStatus status) {
        PayloadFilter copy = new PayloadFilter(root, host, status);
        for (Iterator<InvocationFilter> children = root.childIterator(); children.hasNext();) {
            // Children are wrapped recursively, so the copy holds wrappers and never the original
            // children.
            copy.addChild(wrap(children.next(), host, status));
        }
        return copy;
    }

    @Override
    public Iterator<Payload> getPayloadIterator() {
        return getAcceptedPayloads().iterator();
    }

    @Override
    public int getPayloadCount() {
        // The count builds the whole filtered list as well, so each call walks all payloads of the
        // node.
        return getAcceptedPayloads().size();
    }

    private List<Payload> getAcceptedPayloads() {
        List<Payload> result = new ArrayList<>();
        for (Iterator<Payload> payloads = node.getPayloadIterator(); payloads.hasNext();) {
            Payload payload = payloads.next();
            String name = payload.getDescription();
            // A payload must pass all three checks, so a name that is both accepted and excluded
            // is left out.
            if (host.acceptsName(name) && !host.isExcludedName(name) && hasTime(payload)) {
                result.add(payload);
            }
        }
        return result;
    }

    private boolean hasTime(Payload payload) {
        // A null status counts as ALL and keeps every payload. Any other status keeps only
        // payloads with more than zero microseconds in that state.
        switch (status == null ? ThreadStatus.ALL : status) {
            case RUNNING:
                return payload.getRunnableMicro() > 0;
            case SLEEPING:
                return payload.getWaitingMicro() > 0;
            case BLOCKING:
                return payload.getBlockedMicro() > 0;
            case NET_IO:
                return payload.getNetioMicro() > 0;
            default:
                return true;
        }
    }
}
