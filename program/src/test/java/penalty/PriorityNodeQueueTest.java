package penalty;

import app.geom.Rect;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The search queue of route contexts: cheapest first, ties to the latest queued or updated. */
class PriorityNodeQueueTest {

    @Test
    void cheapestFirstAndTiesToTheLatest() {
        LapData cell = new LapData(new Rect(0, 0, 10, 10), null);
        SessionContext a = context(cell), b = context(cell), c = context(cell);
        PriorityNodeQueue queue = new PriorityNodeQueue();
        queue.insert(a, 2);
        queue.insert(b, 1);
        // 2.0000001 is equal to 2 within the queue's tolerance, so c, queued after a, comes out
        // first.
        queue.insert(c, 2.0000001);
        assertSame(b, queue.poll());
        assertFalse(queue.isQueued(b));
        assertSame(c, queue.peek(), "equal within the tolerance: the later one");
        // Updating a, even to the same cost, makes it the latest, which puts it ahead of c.
        queue.update(a, 2);
        assertSame(a, queue.poll(), "an update counts as queued anew");
        queue.update(c, 0.5);
        assertEquals(0.5, queue.costOf(c));
        queue.clear();
        assertTrue(queue.isEmpty());
        assertFalse(queue.isQueued(c));
    }

    private static SessionContext context(LapData cell) {
        return new SessionContext(null, cell, new TimingSample(0, 10, 0, false), null);
    }
}
