package com.zendeno.core.session.connection;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.zendeno.agent.protocol.ProtocolInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.api.platform.connection.ConnectionFactory;
import com.zendeno.api.platform.util.TreePrinter;
import com.zendeno.attach.TargetJvm;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.MethodInfo;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The API's connection to a snapshot, as its factory hands it out: an HPROF file that a JVM the
 * test starts writes of its own heap is opened and analyzed, a file that is no snapshot is refused, and a call tree is printed
 * with the methods that the connection's session knows.
 */
class SnapshotConnectionTest {
    @TempDir
    static Path dir;
    private static SnapshotConnection connection;

    /**
     * The JVM whose heap is dumped, holding ten workers.
     */
    public static class Worker {
        static final List<Worker> workers = new ArrayList<Worker>();

        public static void main(String[] args) throws Exception {
            for (int i = 0; i < 10; i++) {
                workers.add(new Worker());
            }
            // With live set to true only reachable objects are dumped; the static list keeps the
            // ten workers reachable.
            ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(args[0], true);
        }
    }

    @BeforeAll
    static void open() throws Exception {
        File dump = dir.resolve("worker.hprof").toFile();
        // The dump path reaches the child JVM as args[0]. A nonzero exit fails here with the
        // child's stderr as the message.
        TargetJvm.Result result = TargetJvm.run(Collections.<String>emptyList(), "", Worker.class, dump.getPath());
        assertEquals(0, result.exitCode, result.err);
        // the factory loads the native libraries first, here the stand-in of the agent's library
        System.setProperty("zendeno.library.path", TargetJvm.agentLibrary().getParent().toString());
        // Every test shares this one connection; it is closed in close().
        connection = (SnapshotConnection) ConnectionFactory.createSnapshotConnection(dump, null);
    }

    @AfterAll
    static void close() {
        connection.getSession().disconnect();
    }

    /** The analysis is stored beside the dump in the background: the dump's directory goes once that is done. */
    @AfterAll
    static void awaitStoredAnalysis() throws InterruptedException {
        // Joins by thread name, so renaming the analysis thread makes this wait a no-op, and the
        // directory may be removed while the analysis is still being written.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("dump_calculator".equals(thread.getName())) {
                thread.join();
            }
        }
    }

    /**
     * Returns null when no class of that name was dumped; callers assert or dereference it.
     */
    private static ClassDescriptor dumpedClass(String name) {
        for (ClassDescriptor klass : connection.getSession().getClassRegistry().getClasses().values()) {
            if (name.equals(klass.getName())) {
                return klass;
            }
        }
        return null;
    }

    @Test
    void hprofFileIsAnalyzed() {
        assertNotNull(dumpedClass(Worker.class.getName()));
        // A JDK class proves the whole heap was read, not only the test's own classes.
        assertNotNull(dumpedClass("java.lang.String"));
    }

    @Test
    void fileThatIsNoSnapshotIsRefused() throws Exception {
        File text = dir.resolve("notes.txt").toFile();
        Files.write(text.toPath(), "These notes are no snapshot of a JVM.".getBytes("UTF-8"));
        // The check is by content, not by extension: a readable file is still refused.
        IOException e = assertThrows(IOException.class, () -> ConnectionFactory.createSnapshotConnection(text, null));
        assertEquals(text + " is not an HPROF heap dump", e.getMessage());
    }

    /**
     * A call tree as the agent sends it (children before each node's id, line, time and count),
     * over methods of the dumped class and one method the session doesn't know.
     */
    @Test
    void callTreeIsPrinted() throws Exception {
        ClassDescriptor worker = dumpedClass(Worker.class.getName());
        // Only ids 1 and 2 are registered. Id 9 stays unknown and prints as ***, and so does the
        // root's id 0.
        connection.getSession().getMethodRegistry().getMethods().put(1L, new MethodInfo(1L, worker, "run", "()V"));
        connection.getSession().getMethodRegistry().getMethods().put(2L,
            new MethodInfo(2L, worker, "compute", "(I[Ljava/lang/String;)J"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtocolOutputStream out = new ProtocolOutputStream(bytes);
        // A 1 byte opens a child node; the 0 byte written by node() closes the current node's
        // children, and that node's own fields follow.
        out.writeByte(1);
        out.writeByte(1);
        // Lines -1 and 0 print no "(line: ...)" part, as the expected text shows.
        node(out, 2, -1, 200, 5);
        out.writeByte(1);
        node(out, 9, 7, 100, 2);
        // The closing node for method 1 (run) follows its two children, so compute and *** print
        // below it, in the order they were sent.
        node(out, 1, 12, 300, 1);
        node(out, 0, 0, 300, 1);
        out.flush();
        InvocationFilter tree = new InvocationFilter();
        tree.readFrom(new ProtocolInputStream(new ByteArrayInputStream(bytes.toByteArray())), connection.getSession());

        String name = Worker.class.getName();
        // Each level indents three spaces, and descriptors print as Java parameter types.
        assertEquals("***: 300 (1)\n"
                + "   " + name + ".run() (line: 12): 300 (1)\n"
                + "      " + name + ".compute(int, java.lang.String[]): 200 (5)\n"
                + "      *** (line: 7): 100 (2)\n",
            TreePrinter.getIndentedTree(connection, tree));
    }

    private static void node(ProtocolOutputStream out, long method, int line, long time, int count) throws IOException {
        out.writeByte(0);
        out.writeId(method);
        // Lines travel as 16 bits, so values outside the short range would not survive.
        out.writeShort(line);
        out.writeLong(time);
        out.writeInt(count);
    }
}
