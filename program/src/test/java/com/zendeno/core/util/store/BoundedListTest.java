package com.zendeno.core.util.store;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class BoundedListTest {
    @Test
    void keepsOnePageAndSignalsMoreItems() {
        // the second page of three: items 3 to 5 are kept, the seventh item means more exist
        BoundedList<Integer> page = new BoundedList<>(6, 3);
        for (int i = 0; i < 6; i++) {
            page.add(i);
        }
        assertEquals(Arrays.asList(3, 4, 5), page);
        assertThrows(BoundedList.LimitReachedException.class, () -> page.add(6));

        // duplicates do not count towards the limit of a set
        BoundedSet<String> set = new BoundedSet<>(3, 3);
        // "a" and "b" arrive twice but count once, in their first order, so "d" would be the
        // fourth distinct item.
        for (String s : List.of("a", "b", "a", "c", "b")) {
            set.add(s);
        }
        assertEquals(List.of("a", "b", "c"), set);
        assertThrows(BoundedSet.LimitReachedException.class, () -> set.add("d"));
    }
}
