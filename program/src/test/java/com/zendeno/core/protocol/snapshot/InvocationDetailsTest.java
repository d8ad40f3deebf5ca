package com.zendeno.core.protocol.snapshot;

import com.zendeno.core.model.InvocationFilter;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InvocationDetailsTest {

    private static InvocationFilter node(InvocationFilter parent, long id, long time, int count) {
        InvocationFilter node = new InvocationFilter(id, (short) 0);
        node.getData().setValue(time);
        node.getData().setCount(count);
        parent.appendChild(node);
        return node;
    }

    @Test
    void sumsTheOccurrencesOfTheNode() {
        // a (100) calls b (60), which calls a again (30); c (50) calls a (20)
        InvocationFilter root = new InvocationFilter();
        // Node ids: a is 1, b is 2 and c is 3; the nested calls to a also use id 1.
        InvocationFilter a = node(root, 1, 100, 10);
        InvocationFilter b = node(a, 2, 60, 6);
        node(b, 1, 30, 3);
        node(node(root, 3, 50, 5), 1, 20, 2);

        // Counts sum every occurrence of a (10 + 3 + 2 = 15 in the whole tree). Times count the
        // nested 30 only once, inside the 100, which gives a whole-tree total of 100 + 20 = 120.
        InvocationDetails details = new InvocationDetails(root, a, false, false);
        // this invocation: self is what the children don't take
        assertEquals(List.of(100L, 40L, 10L, 4L), List.of(details.getTotal(), details.getSelf(),
            details.getCount(), details.getSelfCount()));
        // sub-tree: the node's total, the rest summed with the recursive call below it
        assertEquals(List.of(100L, 70L, 13L, 7L), List.of(details.getSubTreeTotal(), details.getSubTreeSelf(),
            details.getSubTreeCount(), details.getSubTreeSelfCount()));
        // whole tree: the totals of the top-level occurrences only
        assertEquals(List.of(120L, 90L, 15L, 9L), List.of(details.getAllTotal(), details.getAllSelf(),
            details.getAllCount(), details.getAllSelfCount()));
    }
}
