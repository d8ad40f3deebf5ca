package com.zendeno.frontend.shared.detail.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendeno.api.platform.structures.Payload;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.settings.profiling.ThreadStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class PayloadFilterTest {
    /**
     * Stub payload in which only the name and the runnable and waiting micros vary; the type is
     * always JDBC, the count is 1 and every other time is zero.
     */
    private static Payload payload(String name, long runnable, long waiting) {
        return new Payload() {
            public int getType() { return Payload.PAYLOAD_TYPE_JDBC; }
            public String getDescription() { return name; }
            public int getCount() { return 1; }
            public long getRunnableMicro() { return runnable; }
            public long getWaitingMicro() { return waiting; }
            public long getBlockedMicro() { return 0; }
            public long getNetioMicro() { return 0; }
            public long getTimeStampMicro() { return 0; }
        };
    }

    /**
     * The iterator is rebuilt from the same array on every call, so names() can read a node's
     * payloads more than once.
     */
    private static InvocationFilter node(Payload... payloads) {
        return new InvocationFilter(1L, (short) 0) {
            @Override
            public Iterator<Payload> getPayloadIterator() {
                return Arrays.asList(payloads).iterator();
            }
        };
    }

    private static List<String> names(InvocationFilter node) {
        List<String> result = new ArrayList<>();
        node.getPayloadIterator().forEachRemaining(p -> result.add(p.getDescription()));
        return result;
    }

    @Test
    void keepsTheTreeWithThePayloadsTheHostTakesInTheStatus() {
        InvocationFilter root = node();
        // "select b" starts with "select" but the host excludes it, and "update c" is not
        // accepted, so only "select a" passes the name checks.
        root.addChild(node(payload("select a", 5, 0), payload("select b", 0, 7), payload("update c", 3, 0)));
        PayloadFilter.Host host = new PayloadFilter.Host() {
            public boolean isExcludedName(String name) { return name.endsWith("b"); }
            public boolean acceptsName(String name) { return name.startsWith("select"); }
        };

        InvocationFilter all = PayloadFilter.wrap(root, host, ThreadStatus.ALL);
        // The wrapper keeps the tree's one child, whatever it drops from that child's payloads.
        assertEquals(1, all.getChildCount());
        assertEquals(List.of("select a"), names(all.childIterator().next()));

        // The only payload with waiting time is "select b", which the host excludes, so the child
        // keeps no payloads at all.
        InvocationFilter waiting = PayloadFilter.wrap(root, host, ThreadStatus.SLEEPING);
        assertEquals(List.of(), names(waiting.childIterator().next()));
    }
}
