package com.zendeno.agent.util.collections.primitive;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * {@link LongLongMap} in no particular order.
 */
public class LongLongHashMap implements LongLongMap {
    private final Map<Long, Long> map = new HashMap<Long, Long>();

    public long get(long key) {
        Long value = map.get(key);
        // An absent key reads as 0, so it can't be told apart from a stored 0.
        return value == null ? 0 : value;
    }

    public void put(long key, long value) {
        map.put(key, value);
    }

    public LongLongIterator iterator() {
        // Iterates in HashMap order; a put during iteration may make the next advance throw
        // ConcurrentModificationException.
        final Iterator<Map.Entry<Long, Long>> entries = map.entrySet().iterator();
        return new LongLongIterator() {
            private Map.Entry<Long, Long> entry;

            public boolean hasNext() {
                return entries.hasNext();
            }

            // Must come before key() and value(); entry is null until the first advance.
            public void advance() {
                entry = entries.next();
            }

            public long key() {
                return entry.getKey();
            }

            public long value() {
                return entry.getValue();
            }
        };
    }
}
