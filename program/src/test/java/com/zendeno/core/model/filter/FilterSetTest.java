package com.zendeno.core.model.filter;

import com.zendeno.core.model.InvocationNode;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FilterSetTest {
    @Test
    void snapshotStaysAsTakenAndRestoringMatchesPathsByKey() {
        FilterSet hidden = new FilterSet();
        hidden.addInvocationId(7L);
        hidden.addInvocations(Arrays.asList(new InvocationNode(1L, (short) 0), new InvocationNode(2L, (short) -5)));
        // Clearing the original leaves the copy untouched: it still has one path and the id 7.
        FilterSet snapshot = hidden.copy();

        hidden.clear();
        assertTrue(hidden.isEmpty());
        // The two nodes added in one call form a single path, not two.
        assertEquals(1, snapshot.getPaths().size());
        assertTrue(snapshot.getMethodIds().contains(7L));

        // the restore dialog hands back the keys it stored, as new objects
        List<InvocationNode> restored = Arrays.asList(new InvocationNode(1L, (short) 0), new InvocationNode(2L, (short) -5));
        // Removal matches by key equality, since the restored nodes are new objects.
        snapshot.removeInvocations(restored);
        snapshot.removeInvocationId(7L);
        assertTrue(snapshot.isEmpty());

        snapshot.addInvocations(Arrays.asList(new InvocationNode(1L, (short) 0)));
        snapshot.removeInvocations(Arrays.asList(new InvocationNode(1L, (short) 3)));
        assertFalse(snapshot.isEmpty());
    }
}
