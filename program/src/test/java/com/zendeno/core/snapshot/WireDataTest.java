package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The data that the agent sends to the GUI, written as the agent writes it through its output and
 * read back through the GUI's input.
 */
class WireDataTest {
    /**
     * The same version is passed to every read and write, so both sides take the same format.
     */
    private static final int VERSION = 1;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final ProtocolOutputStream agent = new ProtocolOutputStream(bytes);

    private AgentInputStream received() {
        return new AgentInputStream(new ByteArrayInputStream(bytes.toByteArray()), 8);
    }

    /**
     * Serializes with the same version and flushes before the bytes are taken, so any buffered
     * output is counted.
     */
    private byte[] writtenBack(ProfilingData data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProtocolOutputStream output = new ProtocolOutputStream(out);
        data.write(output, VERSION);
        output.flush();
        return out.toByteArray();
    }

    /**
     * A response starts with its time stamp and event id; the status follows, and the data writes
     * itself back to the same bytes.
     */
    @Test
    void responseReadsWhatTheAgentWroteAndWritesTheSameBytes() throws Exception {
        // The order the reader expects is timestamp (long), event id (int), status, trace kind
        // (int), trace state, three flags, count and limit.
        agent.writeLong(123_450_000L);
        agent.writeInt(17);
        // Enums travel as their ordinal bytes, so reordering their constants changes the wire
        // format.
        agent.writeByte(TraceStatusMessage.State.RECORDING.ordinal());
        agent.writeInt(2);
        agent.writeByte(TraceStatusMessage.State.STOPPED.ordinal());
        // The flags are, in order, recording stopped, heap dump requested and pre-analyzed.
        agent.writeBoolean(true);
        agent.writeBoolean(false);
        agent.writeBoolean(true);
        agent.writeInt(900);
        agent.writeInt(1000);
        agent.flush();

        AgentInputStream input = received();
        TraceStatusMessage status = new TraceStatusMessage();
        status.read(input, VERSION);

        // -1 proves that read() consumed every byte written.
        assertEquals(-1, input.read());
        assertEquals(123_450_000L, status.getTimestamp());
        assertEquals(17, status.getId());
        assertTrue(status.getStatus().isActive());
        assertEquals(2, status.getTraceKind());
        assertSame(TraceStatusMessage.State.STOPPED, status.getTraceStatus());
        assertTrue(status.isRecordingStopped());
        assertFalse(status.isHeapDumpRequested());
        assertTrue(status.isPreAnalyzed());
        assertEquals(Arrays.asList(900, 1000), Arrays.asList(status.getCount(), status.getLimit()));
        // The message writes back its header too, so the round trip must match byte for byte.
        assertArrayEquals(bytes.toByteArray(), writtenBack(status));
    }

    /**
     * The connection reads the response header itself before the load info, which has none; the
     * root path may be missing.
     */
    @Test
    void loadInfoFollowsTheHeaderThatTheConnectionReads() throws Exception {
        // These 12 header bytes (a long and an int) are read by the connection, not by LoadInfo.
        agent.writeLong(5L);
        agent.writeInt(0);
        agent.writeUTF("17.0.9");
        // false means no root path: no string follows, and getRootPath() is null.
        agent.writeBoolean(false);
        // The count of class path strings that follow.
        agent.writeInt(2);
        agent.writeUTF("/app/classes");
        agent.writeUTF("/app/lib/a.jar");
        // A trailing int left in the stream proves that LoadInfo stops reading after its class
        // paths.
        agent.writeInt(0xCAFE);
        agent.flush();

        AgentInputStream input = received();
        input.readLong();
        input.readInt();
        LoadInfo loadInfo = new LoadInfo();
        loadInfo.read(input, VERSION);

        assertEquals("17.0.9", loadInfo.getJvmVersion());
        assertNull(loadInfo.getRootPath());
        assertTrue(loadInfo.hasClassPaths());
        assertEquals(Arrays.asList("/app/classes", "/app/lib/a.jar"), loadInfo.getClassPaths());
        assertEquals(0xCAFE, input.readInt());

        byte[] sent = bytes.toByteArray();
        // LoadInfo writes neither the 12-byte header nor the trailing 4 bytes, so only the middle
        // of the stream is compared.
        assertArrayEquals(Arrays.copyOfRange(sent, 12, sent.length - 4), writtenBack(loadInfo));
    }

    /**
     * A heap dump that the agent could not write names no file.
     */
    @Test
    void heapDumpStatusNamesTheFileOnlyWhenWritten() throws Exception {
        agent.writeLong(1L);
        agent.writeInt(3);
        agent.writeByte(StatusMessage.Status.OK.ordinal());
        // true means a file name follows. With false nothing follows, and getHeapDumpFile() is
        // null.
        agent.writeBoolean(true);
        agent.writeUTF("/tmp/dump.hprof");
        agent.writeLong(2L);
        agent.writeInt(4);
        agent.writeByte(StatusMessage.Status.FAILED.ordinal());
        agent.writeBoolean(false);
        agent.flush();

        AgentInputStream input = received();
        StatusMessage written = new StatusMessage();
        written.read(input, VERSION);
        StatusMessage failed = new StatusMessage();
        // Both messages share one stream, so each read must leave the stream exactly at the next
        // message.
        failed.read(input, VERSION);

        assertSame(StatusMessage.Status.OK, written.getStatus());
        assertEquals(new File("/tmp/dump.hprof"), written.getHeapDumpFile());
        assertSame(StatusMessage.Status.FAILED, failed.getStatus());
        assertNull(failed.getHeapDumpFile());
        assertEquals(-1, input.read());
    }
}
