package com.zendeno.core.util.collections;

import com.zendeno.core.util.collections.graph.NodePropertiesImpl;
import com.zendeno.core.util.collections.lists.IntArrayList;
import com.zendeno.core.util.collections.lists.NodeProperties;
import com.zendeno.core.util.collections.maps.IdIndex;
import com.zendeno.core.util.collections.maps.IntLongHashMap;
import com.zendeno.core.util.collections.maps.IntLongIterator;
import com.zendeno.core.util.collections.maps.IntObjectHashMap;
import com.zendeno.core.util.collections.maps.IntObjectIterator;
import com.zendeno.core.util.collections.maps.LongIntHashMap;
import com.zendeno.core.util.collections.maps.LongMap;
import com.zendeno.core.util.collections.sets.LongArraySet;
import com.zendeno.core.util.collections.sets.LongHashSet;
import com.zendeno.core.util.collections.sets.LongSet;
import com.zendeno.core.util.ids.sets.DefaultIdSet;
import com.zendeno.core.util.ids.sets.IdSet;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The primitive maps, sets and lists of the heap analysis against their java.util equivalents,
 * under random operations whose keys include 0, negative values, repeats and values far apart.
 */
class PrimitiveCollectionsTest {
    /**
     * The fixed seed replays the same operations on every run, so a failure can be reproduced.
     */
    private final Random random = new Random(42);

    /**
     * Each range is picked a third of the time: -32 to 31 gives 0, negative keys and frequent
     * repeats; 0 to 19999 is dense; any int gives keys far apart.
     */
    private int intKey() {
        switch (random.nextInt(3)) {
            case 0:
                return random.nextInt(64) - 32;
            case 1:
                return random.nextInt(20000);
            default:
                return random.nextInt();
        }
    }

    private long longKey() {
        // addresses are multiples of 8, which a weak hash would crowd into few slots
        return random.nextBoolean() ? intKey() : random.nextLong() & ~7L;
    }

    @Test
    void randomOperationsMatchJavaUtil() {
        IntLongHashMap idToAddress = new IntLongHashMap();
        Map<Integer, Long> idToAddressRef = new HashMap<>();
        LongIntHashMap addressToId = new LongIntHashMap();
        Map<Long, Integer> addressToIdRef = new HashMap<>();
        LongMap<String> byId = new IdIndex<>();
        Map<Long, String> byIdRef = new HashMap<>();
        IntObjectHashMap<String> byInt = new IntObjectHashMap<>();
        Map<Integer, String> byIntRef = new HashMap<>();
        IdSet ids = new DefaultIdSet();
        Set<Integer> idsRef = new HashSet<>();
        // Both implementations get the same additions and queries, and are checked against the one
        // reference set.
        LongSet[] longSets = {new LongHashSet(4), new LongArraySet()};
        Set<Long> longsRef = new HashSet<>();
        NodeProperties distinct = new NodePropertiesImpl();
        // LinkedHashSet keeps the order of first insertion, so distinct must list each referrer
        // once, in the order it first came.
        Set<Integer> distinctRef = new LinkedHashSet<>();
        IntArrayList stack = new IntArrayList();
        List<Integer> stackRef = new ArrayList<>();

        for (int step = 0; step < 60000; step++) {
            int i = intKey();
            long l = longKey();
            long v = random.nextLong();
            // The primitive maps answer 0 for a missing key where HashMap answers null, so the
            // reference's null is compared as 0.
            assertEquals(orZero(idToAddressRef.put(i, v)), idToAddress.put(i, v));
            assertEquals(orZero(idToAddressRef.get(i)), idToAddress.get(i));
            int k = intKey();
            assertEquals(orZero(idToAddressRef.get(k)), idToAddress.get(k));

            assertEquals(orZeroInt(addressToIdRef.put(l, i)), addressToId.put(l, i));
            long lk = longKey();
            assertEquals(orZeroInt(addressToIdRef.get(lk)), addressToId.get(lk));

            String s = Integer.toString(i);
            assertEquals(byIdRef.put(l, s), byId.put(l, s));
            assertEquals(byIdRef.get(lk), byId.get(lk));
            assertEquals(byIntRef.put(i, s), byInt.put(i, s));
            assertEquals(byIntRef.get(k), byInt.get(k));

            int op = random.nextInt(10);
            // Six in ten steps add and four remove, so the set grows while removals still often
            // find their id.
            assertEquals(op < 6 ? idsRef.add(i) : idsRef.remove(i), op < 6 ? ids.add(i) : ids.remove(i));
            assertEquals(idsRef.contains(k), ids.contains(k));
            // A clear about once in 20000 steps tests the set mostly large, but also emptied and
            // refilled.
            if (random.nextInt(20000) == 0) {
                ((DefaultIdSet) ids).clear();
                idsRef.clear();
            }

            if (random.nextInt(8) == 0) {
                boolean added = longsRef.add(l);
                for (LongSet set : longSets) {
                    assertEquals(added, set.add(l));
                    assertEquals(longsRef.contains(lk), set.contains(lk));
                }
            }

            // Only 50 referrers, so most additions are repeats that must not appear twice.
            int referrer = random.nextInt(50);
            distinct.add(referrer);
            distinctRef.add(referrer);
            if (random.nextInt(200) == 0) {
                assertEquals(new ArrayList<>(distinctRef), toList(distinct));
                distinct.clear();
                distinctRef.clear();
            }

            // Two in three steps push, and a push is forced on an empty stack because removeAt
            // needs an index below size.
            if (random.nextInt(3) > 0 || stack.isEmpty()) {
                stack.add(i);
                stackRef.add(i);
            } else {
                int at = random.nextInt(stack.size());
                assertEquals(stackRef.remove(at).intValue(), stack.removeAt(at));
            }
        }

        assertEquals(idToAddressRef.size(), idToAddress.size());
        Map<Integer, Long> iterated = new HashMap<>();
        for (IntLongIterator it = idToAddress.iterator(); it.hasNext(); ) {
            it.advance();
            iterated.put(it.key(), it.value());
        }
        assertEquals(idToAddressRef, iterated);

        Map<Integer, String> iteratedObjects = new HashMap<>();
        for (IntObjectIterator<String> it = byInt.iterator(); it.hasNext(); ) {
            it.advance();
            // A null from put proves the iterator gives each key only once.
            assertEquals(null, iteratedObjects.put(it.key(), it.value()));
        }
        assertEquals(byIntRef, iteratedObjects);

        // The two maps give their values in different orders, so both lists are sorted before
        // comparing.
        List<String> values = new ArrayList<>(byId.values());
        List<String> valuesRef = new ArrayList<>(byIdRef.values());
        values.sort(null);
        valuesRef.sort(null);
        assertEquals(valuesRef, values);

        for (LongSet set : longSets) {
            assertEquals(longsRef.size(), set.size());
            Set<Long> seen = new HashSet<>();
            for (LongIterator it = set.iterator(); it.hasNext(); ) {
                seen.add(it.next());
            }
            assertEquals(longsRef, seen);
        }
        assertEquals(stackRef, toList(stack));
    }

    private static long orZero(Long value) {
        return value == null ? 0L : value;
    }

    private static int orZeroInt(Integer value) {
        return value == null ? 0 : value;
    }

    private static List<Integer> toList(IntSequence sequence) {
        List<Integer> list = new ArrayList<>();
        for (IntIterator it = sequence.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
