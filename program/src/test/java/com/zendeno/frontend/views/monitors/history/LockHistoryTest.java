package com.zendeno.frontend.views.monitors.history;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.snapshot.MonitorHistoryData;
import com.zendeno.frontend.views.monitors.history.samples.LockSample;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The locking history tells what a thread was waiting for at a time, as the thread history's tool
 * tips ask it.
 */
class LockHistoryTest {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final ProtocolOutputStream agent = new ProtocolOutputStream(bytes);

    /**
     * Writes one contention in the field order the history reads. The waiting thread comes first,
     * then owner 6, the monitor and its class, start and duration, a flag and the ids of the
     * waiting and the owning stack.
     */
    private void writeEvent(long thread, long start, long duration, int waitingStack, int owningStack) throws IOException {
        agent.writeLong(thread);
        agent.writeLong(6);
        agent.writeLong(0x7f00L);
        agent.writeUTF("java.lang.Object");
        agent.writeLong(start);
        agent.writeLong(duration);
        agent.writeBoolean(true);
        agent.writeInt(waitingStack);
        agent.writeInt(owningStack);
    }

    private MonitorHistoryData history() throws IOException {
        agent.writeLong(99L);
        agent.writeInt(4);
        agent.writeBoolean(true);
        // Two stacks follow: stack 1 with frames 10 and 11, and stack 2 with frame 20. Events
        // refer to them by these ids.
        agent.writeInt(2);
        agent.writeInt(1);
        agent.writeInt(2);
        agent.writeLong(10L);
        agent.writeLong(11L);
        agent.writeInt(2);
        agent.writeInt(1);
        agent.writeLong(20L);
        // Three events follow.
        agent.writeInt(3);
        writeEvent(5, 1500, 40, 1, 2);
        writeEvent(5, 1530, 5, 2, 1);
        // A duration of -1 keeps the contention open, so it covers every later time.
        writeEvent(7, 2000, -1, 2, 1);
        agent.flush();
        MonitorHistoryData data = new MonitorHistoryData();
        data.read(new AgentInputStream(new ByteArrayInputStream(bytes.toByteArray()), 8), 1);
        return data;
    }

    @Test
    void sampleIsTheContentionGoingOnAtTheTime() throws Exception {
        LockHistory lockHistory = new LockHistory(null);
        // Before any update there is no history, and every lookup gives null.
        assertNull(lockHistory.getLockSample(5, 1500));
        lockHistory.update(history());

        // The first event covers 1500 up to 1539. Its stack ids 1 and 2 resolve to the frames
        // written above.
        LockSample sample = lockHistory.getLockSample(5, 1500);
        assertEquals(1500, sample.getEvent().getStartTime());
        assertArrayEquals(new long[] {10, 11}, sample.getWaitingStack());
        assertArrayEquals(new long[] {20}, sample.getOwningStack());
        // two contentions cover the time: the later one counts
        assertEquals(1530, lockHistory.getLockSample(5, 1532).getEvent().getStartTime());
        // At 1539 only the first event still covers the time. Its end, 1500 + 40 = 1540, is
        // excluded, and so is anything before its start.
        assertEquals(1500, lockHistory.getLockSample(5, 1539).getEvent().getStartTime());
        assertNull(lockHistory.getLockSample(5, 1540));
        assertNull(lockHistory.getLockSample(5, 1499));
        // still waiting
        assertEquals(2000, lockHistory.getLockSample(7, 1_000_000).getEvent().getStartTime());
        // Thread 6 owns the monitor in every event but waits in none, so it has no sample.
        assertNull(lockHistory.getLockSample(6, 1500));
    }

    @Test
    void graphStepsAreTheStartTimesWithTheContentionsGoingOnThen() throws Exception {
        LockHistory lockHistory = new LockHistory(null);
        lockHistory.update(history());

        assertArrayEquals(new long[] {1500, 1530, 2000}, lockHistory.getStartTimes());
        // At 1532 both thread-5 contentions overlap. At 2000 they have ended, and only thread 7's
        // open one remains.
        assertEquals(2, lockHistory.getContentionsAt(1532).size());
        assertEquals(1, lockHistory.getContentionsAt(2000).size());
        assertEquals(7, lockHistory.getContentionsAt(2000).get(0).getThreadId());
    }
}
