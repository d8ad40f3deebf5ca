package com.zendeno.core.monitor;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.protocol.data.MonitorEvents;
import com.zendeno.core.snapshot.CurrentMonitorData;
import com.zendeno.core.snapshot.MonitorHistoryData;
import com.zendeno.core.stats.StatisticRow;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Monitor contentions and their statistics as the agent sends them, read by the GUI's data classes
 * and written back the same.
 */
class MonitorDataTest {
    private static final int VERSION = 1;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final ProtocolOutputStream agent = new ProtocolOutputStream(bytes);

    private AgentInputStream received() throws IOException {
        agent.flush();
        // The flush pushes buffered writes into the array, so the reader sees everything written
        // so far.
        return new AgentInputStream(new ByteArrayInputStream(bytes.toByteArray()), 8);
    }

    private byte[] writtenBack(com.zendeno.core.snapshot.ProfilingData data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProtocolOutputStream output = new ProtocolOutputStream(out);
        data.write(output, VERSION);
        output.flush();
        return out.toByteArray();
    }

    /**
     * One contention event in the reader's field order; only the thread, owner, duration and the
     * two stack indices differ between events.
     */
    private void writeEvent(long thread, long owner, long duration, int waitingStack, int owningStack) throws IOException {
        agent.writeLong(thread);
        agent.writeLong(owner);
        agent.writeLong(0x7f00L);
        agent.writeUTF("java.lang.Object");
        agent.writeLong(1500);
        agent.writeLong(duration);
        agent.writeBoolean(true);
        agent.writeInt(waitingStack);
        agent.writeInt(owningStack);
    }

    @Test
    void historyResolvesStacksAndLeavesOutWaitsStillGoingOn() throws Exception {
        agent.writeLong(99L);
        agent.writeInt(4);
        agent.writeBoolean(true);
        // The stack table that follows: stack 1 holds the frames 10 and 11, and stack 2 holds
        // frame 20.
        agent.writeInt(2);
        agent.writeInt(1);
        agent.writeInt(2);
        agent.writeLong(10L);
        agent.writeLong(11L);
        agent.writeInt(2);
        agent.writeInt(1);
        agent.writeLong(20L);
        agent.writeInt(2);
        writeEvent(5, 6, 40, 1, 2);
        // A duration of -1 marks a wait that is still going on; owning stack 3 is in no table and
        // resolves to an empty array.
        writeEvent(7, 5, -1, 2, 3);

        MonitorHistoryData history = new MonitorHistoryData();
        history.read(received(), VERSION);

        assertTrue(history.isRecorded());
        List<MonitorEvent> finished = new ArrayList<>();
        // With false the ongoing event is left out, so only thread 5's wait remains.
        history.copyEvents(finished, false);
        assertEquals(1, finished.size());
        MonitorEvent event = finished.get(0);
        assertEquals(5, event.getThreadId());
        assertArrayEquals(new long[] {10, 11}, event.getWaitingStack(history.getStackSource()));
        assertArrayEquals(new long[] {20}, event.getOwningStack(history.getStackSource()));
        List<MonitorEvent> all = new ArrayList<>();
        history.copyEvents(all, true);
        assertEquals(2, all.size());
        assertArrayEquals(new long[0], all.get(1).getOwningStack(history.getStackSource()));
        // Writing back gives the agent's exact bytes, including the ongoing event.
        assertArrayEquals(bytes.toByteArray(), writtenBack(history));

        CurrentMonitorData current = new CurrentMonitorData();
        // Current data read from the same bytes keeps both events.
        current.read(new AgentInputStream(new ByteArrayInputStream(bytes.toByteArray()), 8), VERSION);
        assertEquals(2, current.getEvents().size());
        assertSame(current.getEvents(), current.getEvents());
    }

    @Test
    void statisticsRowsCarryTheirKeyAndSums() throws Exception {
        agent.writeLong(1L);
        agent.writeInt(8);
        agent.writeInt(1);
        agent.writeUTF("main [main]");
        agent.writeLong(3);
        agent.writeLong(4_000_000L);
        agent.writeLong(2);
        agent.writeLong(9_000_000L);

        MonitorEvents statistics = new MonitorEvents();
        statistics.read(received(), VERSION);

        StatisticRow row = statistics.getEvents().get(0);
        assertEquals("main [main]", row.getKey());
        // A row's monitor name is its key.
        assertEquals(row.getKey(), row.getMonitorName());
        assertEquals(3, row.getBlockCount());
        assertEquals(4_000_000L, row.getBlockDuration());
        assertEquals(2, row.getWaitCount());
        assertEquals(9_000_000L, row.getWaitDuration());
        assertArrayEquals(bytes.toByteArray(), writtenBack(statistics));
    }
}
