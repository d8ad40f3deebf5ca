package com.zendeno.agent.probe;

import com.zendeno.agent.probe.filter.ProbeFilter;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.probe.structures.PayloadBuffer;
import com.zendeno.agent.util.MatchOptions;
import com.zendeno.agent.util.collections.primitive.IndexedRegistry;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The payloads that the GUI is sent of probes: each payload of a probe's ring once, the slots before
 * the ring's position first; several probes' payloads merged by description; the registry's payloads through the filter, SQL
 * statements that differ in their literals merged, the negated ids of a live recording counted with
 * their weights; and those of some threads.
 */
class PayloadSelectorTest {
    /**
     * The count is the weight that the selector may add up; the thread is the one that the thread
     * selection matches.
     */
    private static BasePayloadInfo payload(int type, String description, int count, long thread) {
        BasePayloadInfo payload = new BasePayloadInfo(type, new ProbeDescriptor(1, "jdbc", description));
        payload.setCount(count);
        payload.start(thread);
        return payload;
    }

    private static Map<String, Integer> counts(Collection<BasePayloadInfo> payloads) {
        // Keyed by description, so a duplicate description overwrites an earlier entry. The
        // assertions rely on the selector merging them.
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (BasePayloadInfo payload : payloads) {
            counts.put(payload.getDescription(), payload.getCount());
        }
        return counts;
    }

    @Test
    void ringBufferOnceEachAndMergedAcrossIds() {
        // Capacity 3 with four adds: "d" overwrites "a" in the first slot and the position moves
        // to 1. The expected order is therefore d, b, c, and "a" is gone.
        PayloadBuffer ring = new PayloadBuffer(3);
        for (String description : new String[] {"a", "b", "c", "d"}) {
            ring.add(payload(1, description, 1, 0));
        }
        PayloadBuffer other = new PayloadBuffer(2);
        other.add(payload(1, "d", 2, 0));
        Map<Integer, PayloadBuffer> buffers = new HashMap<Integer, PayloadBuffer>();
        buffers.put(1, ring);
        buffers.put(2, other);
        PayloadSelector selector = new PayloadSelector();
        List<String> single = new ArrayList<String>();
        for (BasePayloadInfo payload : selector.collectByIds(buffers, new int[] {1})) {
            single.add(payload.getDescription());
        }
        assertEquals(Arrays.asList("d", "b", "c"), single);
        // "d" appears under both ids and merges to 1 + 2 = 3.
        assertEquals(Map.of("b", 1, "c", 1, "d", 3), counts(selector.collectByIds(buffers, new int[] {1, 2})));
    }

    @Test
    void registryThroughFilterSimplifiedAndWeighted() {
        IndexedRegistry<List<BasePayloadInfo>> registry = new IndexedRegistry<List<BasePayloadInfo>>();
        registry.put(5, Arrays.asList(payload(5, "select * from t where id = 1", 4, 7),
            payload(5, "select * from t where id = 22", 4, 8), payload(5, "update t set x = 'a'", 1, 7)));
        // The negated id holds the live recording's payloads of probe 5.
        registry.put(-5, Arrays.asList(payload(5, "select * from t where id = 3", 10, 7)));
        ProbeFilter filter = new ProbeFilter("select*", new MatchOptions.MatchOptionsBuilder(MatchOptions.IGNORE_CASE, false));
        PayloadSelector selector = new PayloadSelector();
        // The filter keeps only the select statements, and their literals become "?". The 12 is 1
        // for each of the two select payloads of id 5 plus the weight 10 of the payload under -5.
        assertEquals(Map.of("select * from t where id = ?", 12),
            counts(selector.collectByProbeIds(registry, new int[] {5}, true, true, filter)));
        // With both flags off and no filter, each payload of id 5 counts once and the payload
        // under -5 is left out.
        assertEquals(Map.of("select * from t where id = 1", 1, "select * from t where id = 22", 1,
            "update t set x = 'a'", 1), counts(selector.collectByProbeIds(registry, new int[] {5}, false, false, null)));

        // The thread selection reads the list under key 0; only thread 7's payloads match, and
        // thread 8's is left out.
        registry.put(0, registry.get(5));
        assertEquals(Map.of("select * from t where id = 1", 1, "update t set x = 'a'", 1),
            counts(selector.collectByThreadIds(registry, new long[] {7}, false, null)));
    }
}
