package com.zendeno.core.connection;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.agent.util.collections.primitive.LongLongMap;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.core.comm.params.ConnectionParameters;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.core.session.SessionConnection;
import com.zendeno.core.session.SessionHandler;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.snapshot.SnapshotSaver;
import com.zendeno.core.snapshot.SnapshotTransferData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.SocketFactory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A snapshot saved by a live session and opened again, with a partner on 127.0.0.1 in the place of
 * the agent that writes the recorded data and, for the opened snapshot, reads it back: the file
 * holds the recorded data, the session's section and the trailer, and the opened snapshot has the
 * recorded state and the session's section that were saved; a failed save and a file of a newer
 * format are reported.
 */
class SnapshotFileTest {
    /**
     * A fresh directory for each test, so the files of one test never reach another.
     */
    @TempDir
    Path dir;

    private final BlockingQueue<ConnectionEvent> events = new LinkedBlockingQueue<ConnectionEvent>();

    /**
     * The session's section: one text.
     */
    private static class Handler extends SessionHandler {
        /**
         * The section is the one string written by writeUTF. readSnapshotData has to read exactly
         * what writeSnapshotData wrote.
         */
        String state;
        /**
         * Set once the opened session attaches the handler.
         */
        boolean attached;

        @Override
        public void attach(SessionConnection connection) {
            attached = true;
        }

        @Override
        public void writeSnapshotData(BaseConnection connection, DataOutputStream output, boolean canDeletePayload)
            throws IOException {
            output.writeUTF(state);
        }

        @Override
        public void readSnapshotData(AgentInputStream input, int snapshotVersion, LongLongMap idMapping,
                                     BaseConnection connection) throws IOException {
            state = input.readUTF();
        }
    }

    /**
     * Other events are skipped. An error or a lost connection fails at once with the event's text,
     * instead of after the 10 s poll.
     */
    private Object nextData() throws InterruptedException {
        while (true) {
            ConnectionEvent event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event);
            if (event.getType() == ConnectionEvent.Type.DATA_AVAILABLE) {
                return event.getData();
            }
            assertFalse(event.getType() == ConnectionEvent.Type.UNRECOVERABLE_ERROR
                || event.getType() == ConnectionEvent.Type.CONNECTION_LOST, event.toString());
        }
    }

    /**
     * The recorded data as the agent writes it: header, then the recorded state (CPU data and a
     * heap dump recorded, no probes).
     */
    private static byte[] recordedData() throws IOException {
        // Magic, version, eight flags, then an int of 0. The opened snapshot's checks of CPU data,
        // allocation data, heap dump and probes follow from these flags.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(ZendeNoTask.MAGIC);
        out.writeInt(ZendeNoTask.SNAPSHOT_VERSION);
        for (boolean flag : new boolean[] {true, true, false, false, false, false, false, true}) {
            out.writeBoolean(flag);
        }
        out.writeInt(0);
        return bytes.toByteArray();
    }

    /** Connects a live session to the agent, which answers the handshake, load info and connection parameters. */
    private SshConnection connect(AgentPartner agent) throws Exception {
        // The callback answers every load info with the same config.
        SshConnection connection = new SshConnection("127.0.0.1", agent.getPort(), 3,
            loadInfo -> new ConnectionParameters("<config/>", true), events::add, false,
            SocketFactory.getDefault(), null);
        connection.start();
        agent.accept();
        agent.answerHandshake(BaseConnection.HANDSHAKE_MAGIC, BaseConnection.PROTOCOL_VERSION,
            JvmtiVersion.JVMTI11.ordinal());
        agent.expectPlain(Command.GET_LOAD_INFO_INITIAL);
        // The load info answer: a time of 0 and a 0, then the load info.
        agent.out.writeLong(0);
        agent.out.writeInt(0);
        new LoadInfo().write(agent.out, BaseConnection.PROTOCOL_VERSION);
        agent.out.flush();
        // The partner answers the parameters as soon as it has read them.
        agent.answer(Command.SET_CONNECTION_PARAMETERS, agent.expect(Command.SET_CONNECTION_PARAMETERS, null));
        agent.out.writeBoolean(true);
        agent.out.writeBoolean(true);
        agent.out.flush();
        return connection;
    }

    /**
     * Saves a snapshot of a live session.
     * @param recorded the recorded data that the agent sends, or null for an agent that fails
     */
    private SnapshotSaver save(Handler handler, byte[] recorded) throws Exception {
        // Every save uses the same name; each test has its own directory.
        File file = dir.resolve("saved.jps").toFile();
        try (AgentPartner agent = new AgentPartner(0)) {
            SshConnection connection = connect(agent);

            assertTrue(connection.saveSnapshot(file, handler));
            // Polls of the VM state and of parameter data may come before the save request.
            int request = agent.expect(Command.SAVE_SNAPSHOT, null, Command.GET_VM_STATE, Command.GET_PARAMETER_DATA);
            agent.answer(Command.SAVE_SNAPSHOT, request);
            // This is 1 when recorded data follows and 0 for an agent that fails. With 0, no
            // length or bytes are written.
            agent.out.writeInt(recorded == null ? 0 : 1);
            agent.out.writeBoolean(true);
            if (recorded != null) {
                // The length has to match the bytes written after it, or the stream falls out of
                // step.
                agent.out.writeLong(recorded.length);
                agent.out.write(recorded);
            }
            agent.out.flush();
            // The saver arrives as data once the answer is read.
            SnapshotSaver saver = (SnapshotSaver) nextData();
            assertEquals(request, saver.getRequestId());
            assertEquals(file, saver.getTargetFile());
            connection.abort();
            return saver;
        }
    }

    /**
     * The recorded data of a saved file, which lies before the session's section, as the trailer
     * gives its end.
     */
    private static byte[] readRecordedData(File file) throws IOException {
        // The trailer is the last 18 bytes: a boolean, a long, a boolean and a long (1 + 8 + 1 +
        // 8). The first long is the length of the gzip data at the start of the file; the second
        // pair is false and 0.
        byte[] compressed;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(file.length() - 18);
            assertTrue(in.readBoolean());
            long length = in.readLong();
            assertFalse(in.readBoolean());
            assertEquals(0, in.readLong());
            compressed = new byte[(int) length];
            in.seek(0);
            in.readFully(compressed);
        }
        return new GZIPInputStream(new ByteArrayInputStream(compressed)).readAllBytes();
    }

    @Test
    void savedSnapshotOpensWithItsRecordedState() throws Exception {
        Handler saving = new Handler();
        saving.state = "views of the saved session";
        SnapshotSaver saver = save(saving, recordedData());
        assertEquals(SnapshotTransferData.Status.OK, saver.getStatus());
        File file = saver.getTargetFile();
        byte[] recorded = readRecordedData(file);
        // Unpacked, the file's first section holds exactly the bytes the agent sent.
        assertArrayEquals(recordedData(), recorded);

        // the file of the recorded data that the agent unpacks for the session
        File unpacked = dir.resolve("unpacked.dat").toFile();
        // The connection deletes this file once the snapshot is loaded, as checked below.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(unpacked))) {
            out.writeInt(0);
            out.writeBoolean(false);
            out.writeBoolean(false);
            out.writeBoolean(false);
        }
        Handler opening = new Handler();
        ZendeNoConnection connection = new ZendeNoConnection(events::add, false, file, 0x1f, null, opening,
            new File("/bin/true"), dir.toString(), false, DeobfuscationMode.NONE, null);
        try (AgentPartner agent = new AgentPartner(connection.getPort())) {
            connection.launch();
            agent.accept();
            agent.answerHandshake(BaseConnection.HANDSHAKE_MAGIC, BaseConnection.PROTOCOL_VERSION,
                JvmtiVersion.JVMTI11.ordinal());
            int request = agent.expect(Command.GET_LOAD_DATA, null);
            // The magic is skipped, and the version saved in the file goes into the answer.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(recorded));
            in.readInt();
            int version = in.readInt();
            agent.answer(Command.GET_LOAD_DATA, request);
            ProtocolOutputStream out = agent.out;
            out.writeInt(version);
            out.writeInt(0);
            out.writeBoolean(false);
            // Offset 8 skips the magic and the version, two ints; the flags and the trailing int
            // follow.
            out.write(Arrays.copyOfRange(recorded, 8, recorded.length));
            out.writeInt(8);
            out.writeBoolean(false);
            out.writeBoolean(false);
            out.writeBoolean(false);
            out.writeBoolean(true);
            byte[] path = unpacked.getPath().getBytes(StandardCharsets.UTF_8);
            // The length is a short, counted in UTF-8 bytes rather than characters.
            out.writeShort(path.length);
            out.write(path);
            out.writeBoolean(false);
            out.flush();

            SnapshotLoader loader = (SnapshotLoader) nextData();
            assertEquals(ZendeNoTask.SNAPSHOT_VERSION, loader.getSnapshotVersion());
            SnapshotLoader.RecordedState state = loader.getRecordedState();
            // The recorded state is the one the connection keeps as its load table.
            assertSame(state, connection.getLoadTable());
            assertTrue(state.isAvailable());
            assertTrue(state.hasCpuData());
            assertFalse(state.hasAllocationData());
            assertTrue(state.hasHeapDump());
            assertFalse(state.hasProbeData());
            assertTrue(opening.attached);
            // The session's section comes back as it was saved.
            assertEquals(saving.state, opening.state);
            assertFalse(unpacked.exists());
            connection.abort();
        }
    }

    @Test
    void twoSavesAskedBeforeTheFirstAnswerEachWriteTheirOwnFile() throws Exception {
        // Both saves are asked for before either is answered. Each answer, given in request order,
        // has to reach the saver of its own file.
        File[] files = {dir.resolve("first.jps").toFile(), dir.resolve("second.jps").toFile()};
        try (AgentPartner agent = new AgentPartner(0)) {
            SshConnection connection = connect(agent);

            int[] requests = new int[files.length];
            for (int i = 0; i < files.length; i++) {
                Handler handler = new Handler();
                handler.state = files[i].getName();
                assertTrue(connection.saveSnapshot(files[i], handler));
                requests[i] = agent.expect(Command.SAVE_SNAPSHOT, null, Command.GET_VM_STATE, Command.GET_PARAMETER_DATA);
            }
            for (int i = 0; i < files.length; i++) {
                agent.answer(Command.SAVE_SNAPSHOT, requests[i]);
                agent.out.writeInt(1);
                agent.out.writeBoolean(true);
                // recordedData() gives the same bytes on each call, so the length matches what
                // follows it.
                agent.out.writeLong(recordedData().length);
                agent.out.write(recordedData());
                agent.out.flush();
                SnapshotSaver saver = (SnapshotSaver) nextData();
                assertEquals(files[i], saver.getTargetFile());
                assertEquals(SnapshotTransferData.Status.OK, saver.getStatus());
            }
            connection.abort();
        }
    }

    @Test
    void agentThatFailsToSaveLeavesNoSnapshot() throws Exception {
        SnapshotSaver saver = save(new Handler(), null);
        // A failed save reports GENERAL and leaves no file that is taken for a snapshot.
        assertEquals(SnapshotTransferData.Status.GENERAL, saver.getStatus());
        assertFalse(AgentTask.isZendeNoFile(saver.getTargetFile()));
    }

    @Test
    void fileThatIsNoSnapshotEndsTheSession() throws Exception {
        File file = dir.resolve("other.jps").toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Eight header bytes that the loader does not accept, then 32 zero bytes.
            out.write(new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xD0, 0x0D, 0, 0, 0x27, 0x10});
            out.write(new byte[32]);
        }
        // No partner listens, so the first event has to be the error.
        ZendeNoConnection connection = new ZendeNoConnection(events::add, false, file, 0x1f, null, new Handler(),
            new File("/bin/true"), dir.toString(), false, DeobfuscationMode.NONE, null);
        connection.launch();
        ConnectionEvent event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(ConnectionEvent.Type.UNRECOVERABLE_ERROR, event.getType());
    }
}
