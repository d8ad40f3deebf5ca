package com.zendeno.core.session;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.zendeno.attach.TargetJvm;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.core.comm.request.heap.HeapDumpRequest;
import com.zendeno.core.command.request.heap.ClassesRequest;
import com.zendeno.core.command.response.ClassesResult;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.connection.HprofSession;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ClassStats;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.snapshot.SnapshotLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sessions that the GUI opens for files: an HPROF heap dump that a JVM the test starts writes
 * is opened as an {@link HprofSession}, whose heap analysis answers a query of the classes; a
 * heap dump that ends early ends the session with the analysis' message, and a file of no known
 * format opens no session.
 */
class SessionFactoryTest {
    @TempDir
    static Path dir;

    private final BlockingQueue<ConnectionEvent> events = new LinkedBlockingQueue<ConnectionEvent>();

    /**
     * The JVM whose heap is dumped, holding 25 markers.
     */
    public static class Marker {
        /**
         * The static list keeps the 25 markers reachable, so the dump of live objects includes
         * them.
         */
        static final List<Marker> markers = new ArrayList<Marker>();

        public static void main(String[] args) throws Exception {
            for (int i = 0; i < 25; i++) {
                markers.add(new Marker());
            }
            ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(args[0], true);
        }
    }

    private static File dump() throws Exception {
        File dump = dir.resolve("markers.hprof").toFile();
        // The temp dir is static, so both tests share one dump, made by whichever runs first.
        if (!dump.exists()) {
            TargetJvm.Result result = TargetJvm.run(Collections.<String>emptyList(), "", Marker.class, dump.getPath());
            assertEquals(0, result.exitCode, result.err);
        }
        return dump;
    }

    private ProfilerSession open(File file) {
        // Session events go into the queue that next() polls.
        return SessionFactory.openSession(events::add, false, file, 0, new AnalysisOptions(), new SessionHandler(),
            null, null, false, DeobfuscationMode.NONE, null);
    }

    /**
     * The next event that is no progress of the analysis.
     */
    private ConnectionEvent next() throws InterruptedException {
        while (true) {
            // Each event gets up to 60 seconds; a null from the timeout fails the test.
            ConnectionEvent event = events.poll(60, TimeUnit.SECONDS);
            assertNotNull(event);
            if (event.getType() != ConnectionEvent.Type.PROGRESS_INFO) {
                return event;
            }
        }
    }

    @Test
    void hprofSessionAnswersAHeapQuery() throws Exception {
        ProfilerSession session = open(dump());
        assertInstanceOf(HprofSession.class, session);
        // The session returned for a file is also its connection.
        BaseConnection connection = (BaseConnection) session;
        // Launching starts the analysis; its results arrive only as events.
        connection.launch();
        assertEquals(ConnectionEvent.Type.CONNECTION_ESTABLISHED, next().getType());
        // the analyzed file is handed on as the loaded snapshot, which the GUI waits for
        assertInstanceOf(SnapshotLoader.class, next().getData());
        assertTrue(session.isHeapDumpAvailable());

        // The answer carries the request id that sendCommand returns.
        int request = connection.sendCommand(Command.HEAP_DUMP_DATA_CLASSES, new ClassesRequest(0, false));
        ConnectionEvent answer = next();
        assertEquals(ConnectionEvent.Type.DATA_AVAILABLE, answer.getType());
        ClassesResult classes = (ClassesResult) answer.getData();
        assertEquals(request, classes.getRequestId());
        long markers = -1;
        for (ClassStats stats : classes.getStats()) {
            // Each stats row names its class by the first of its class ids.
            ClassDescriptor klass = connection.getClassRegistry().getClasses().get(stats.getClassIds().get(0));
            if (Marker.class.getName().equals(klass.getName())) {
                markers = stats.getInstanceCount();
            }
        }
        assertEquals(25, markers);

        // the heap walker's first request of a file session: no agent, the analysis answers it
        assertTrue(session.isAlive());
        // A file session has no agent, so the analysis answers this request with object
        // statistics.
        connection.send(Command.HEAP_DUMP, new HeapDumpRequest(false, false, false, false, true));
        assertInstanceOf(ObjectStats.class, next().getData());
        session.disconnect();
    }

    @Test
    void truncatedDumpEndsTheSessionAndOtherFilesOpenNone() throws Exception {
        File truncated = dir.resolve("truncated.hprof").toFile();
        byte[] bytes = Files.readAllBytes(dump().toPath());
        try (RandomAccessFile out = new RandomAccessFile(truncated, "rw")) {
            // Cutting the file at two thirds stops it inside a record, so the analysis ends the
            // session with that message.
            out.write(bytes, 0, bytes.length * 2 / 3);
        }
        BaseConnection connection = (BaseConnection) open(truncated);
        connection.launch();
        ConnectionEvent event = next();
        assertEquals(ConnectionEvent.Type.UNRECOVERABLE_ERROR, event.getType());
        assertTrue(event.getMessage().contains("ends within the record"), event.getMessage());

        File text = dir.resolve("notes.txt").toFile();
        Files.write(text.toPath(), "These notes are no snapshot of a JVM.".getBytes("UTF-8"));
        // A file of no known format yields no session at all, so there is nothing to launch.
        assertNull(open(text));
    }
}
