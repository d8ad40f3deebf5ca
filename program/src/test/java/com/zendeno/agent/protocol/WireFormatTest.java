package com.zendeno.agent.protocol;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.sampler.TelemetryList;
import com.zendeno.agent.sampler.TelemetryList.TelemetryEntry;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class WireFormatTest {
    private static final int VERSION = 1;

    /**
     * The GUI writes the telemetry settings through the connection's output, the agent reads them
     * back; ids of a 32-bit agent follow in 4 bytes and read back unsigned.
     */
    @Test
    void messageWrittenByOneSideReadsBackOnTheOther() throws Exception {
        List<TelemetryEntry> entries = Arrays.asList(
            new TelemetryEntry("Heap used", "Memory", "java.lang:type=Memory", "HeapMemoryUsage.used"),
            new TelemetryEntry("Threads", "Threads", "java.lang:type=Threading", null));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtocolOutputStream output = new ProtocolOutputStream(bytes);
        // This must match the id size the AgentInputStream below is built with, or writeId and
        // readId disagree on how many bytes an id takes.
        output.setIdSize(4);
        new TelemetryList(entries).write(output, VERSION);
        // 0xF000_0001 has its top bit set in 4 bytes, so a signed read would give a negative long.
        // The readId assert shows it widens unsigned.
        output.writeId(0xF000_0001L);
        // Flushed before toByteArray, so no bytes still buffered in the output are missing from
        // the copy.
        output.flush();

        AgentInputStream input = new AgentInputStream(new ByteArrayInputStream(bytes.toByteArray()), 4);
        TelemetryList read = new TelemetryList();
        read.read(input, VERSION);
        assertEquals(2, read.getEntries().size());
        for (int i = 0; i < entries.size(); i++) {
            TelemetryEntry expected = entries.get(i);
            TelemetryEntry actual = read.getEntries().get(i);
            assertEquals(Arrays.asList(expected.getName(), expected.getGroup(), expected.getKey(), expected.getValue()),
                Arrays.asList(actual.getName(), actual.getGroup(), actual.getKey(), actual.getValue()));
        }
        // A null value stays null across the round trip.
        assertNull(read.getEntries().get(1).getValue());
        assertEquals(0xF000_0001L, input.readId());
        // End of stream: the list and the id use up every written byte, with none left over.
        assertEquals(-1, input.read());
    }
}
