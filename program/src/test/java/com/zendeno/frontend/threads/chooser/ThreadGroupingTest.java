package com.zendeno.frontend.threads.chooser;

import com.zendeno.core.model.ThreadInfo;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ThreadGroupingTest {
    @Test
    void threadsAreKnownByIdAcrossRenamesAndSelections() {
        ThreadGroupItem group = new ThreadGroupItem("main");
        ThreadInfo main = new ThreadInfo(1L, "main", "main");
        ThreadInfo worker = new ThreadInfo(2L, "worker", "main");
        // addThread returns null for a new id and the replaced thread for an id it already holds.
        assertNull(group.addThread(worker));
        assertNull(group.addThread(main));
        // Sorting puts main before worker, although worker was added first.
        group.sortThreads();
        assertEquals(Arrays.asList(main, worker), group.getThreads());

        ThreadInfo mainAgain = new ThreadInfo(1L, "main", "main");
        // A thread with a known id replaces the held object, and the new object takes its place in
        // the list.
        assertSame(main, group.addThread(mainAgain));
        assertSame(mainAgain, group.getThreads().get(0));

        ThreadInfo renamed = new ThreadInfo(2L, "pool-1", "main");
        // Threads are known by id, so the renamed thread replaces worker: the count stays 2 and
        // the old name is no longer found.
        assertSame(worker, group.addThread(renamed));
        assertEquals(2, group.getThreadCount());
        assertNull(group.findThread("worker"));
        assertSame(renamed, group.findThread("pool-1"));

        ThreadSelection selection = new ThreadSelection(group);
        assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L)), selection.getThreadIds());
        // includes compares thread ids; the names play no part.
        assertTrue(selection.includes(new ThreadSelection(new ThreadInfo(2L, "other name", "main"))));
        assertFalse(selection.includes(new ThreadSelection(new ThreadInfo(3L, "pool-1", "main"))));
        // The key is built from the id alone, while toString shows the current name.
        assertEquals("__zendeno_THREAD_2", new ThreadSelection(renamed).getKey());
        assertEquals("pool-1", new ThreadSelection(renamed).toString());
    }
}
