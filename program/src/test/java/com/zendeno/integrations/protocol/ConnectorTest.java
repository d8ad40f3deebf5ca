package com.zendeno.integrations.protocol;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The IDE side of the integration protocol. The GUI command is a script that records its arguments; the test then
 * plays the GUI's end of the socket with plain object streams.
 */
class ConnectorTest {
    @TempDir
    File dir;

    /**
     * Every callback lands here in order: errors as "error: " plus the message, received requests
     * as themselves, cancels as "canceled " plus the id, and the cleanup handler as "cleanup".
     * Tests read it back one event at a time.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private Connector connector(File executable) {
        Connector connector = new Connector((message, cause) -> events.add("error: " + message),
                request -> events.add(request), null,
                id -> events.add("canceled " + id));
        // Null stays null so the connector's own check for a missing command is reached.
        connector.setZendenoExecutable(executable == null ? null : executable.getPath());
        return connector;
    }

    private File guiScript(File scriptDir) throws IOException {
        scriptDir.mkdirs();
        File script = new File(scriptDir, "zendeno");
        // The arguments go to a temporary name and are then moved, so connectAsGui never reads a
        // half-written "started" file. Both names are relative, so the file only appears in
        // scriptDir if the command runs in its own folder.
        Files.writeString(script.toPath(), "echo \"$@\" > started.tmp && mv started.tmp started\n");
        return script;
    }

    /** Waits until the GUI command has run in its own folder, checks its arguments and connects to the port. */
    private static Socket connectAsGui(File scriptDir) throws Exception {
        File started = new File(scriptDir, "started");
        // One 10 second deadline covers both waiting for the file and connecting.
        long end = System.currentTimeMillis() + 10000;
        while (!started.isFile() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The script echoes "$@", so a correct start leaves exactly "-connect <port>".
        String[] args = Files.readString(started.toPath()).trim().split(" ");
        assertEquals(2, args.length);
        assertEquals("-connect", args[0]);
        int port = Integer.parseInt(args[1]);
        assertTrue(port >= 31000 && port <= 32999, "local port range: " + port);
        // The command may have run before the connector listens, so a refused connection is
        // retried until the deadline. After that the last IOException is thrown.
        while (true) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(20);
            }
        }
    }

    /**
     * This returns null after 10 seconds, so a missing event fails the following assertion instead
     * of blocking the test.
     */
    private Object next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    void startsTheGuiAndExchangesEachKindOfRequest() throws Exception {
        File scriptDir = new File(dir, "bin");
        Connector connector = connector(guiScript(scriptDir));
        connector.addCleanupHandler(() -> events.add("cleanup"));
        File[] sources = {new File(dir, "src")};
        File[] classes = {new File(dir, "classes")};
        ProfilingRequest profiling = new ProfilingRequest(false, "app", sources, classes, "demo.Main", "a b",
                "-Xmx64m", null, new File("/opt/jdk"), "hash#app");
        connector.sendProfilingRequest(profiling);

        try (Socket socket = connectAsGui(scriptDir)) {
            // The ObjectInputStream constructor blocks until the peer's stream header arrives.
            // Opening the input first works only because the connector writes its header without
            // waiting for ours.
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            // Handshake order: the version, then the GUI's TRUE, then the two capability flags.
            assertEquals(Connector.PROTOCOL_VERSION, in.readObject());
            out.writeObject(Boolean.TRUE);
            assertEquals(Boolean.TRUE, in.readObject()); // source navigation
            assertEquals(Boolean.FALSE, in.readObject()); // bytecode navigation

            // This request was sent before any GUI was running. It arrives here, after the
            // handshake, so it was held until the connection stood.
            ProfilingRequest received = (ProfilingRequest) in.readObject();
            assertEquals(profiling.getId(), received.getId());
            assertEquals("demo.Main", received.getMainClassOrJar());
            assertEquals(classes[0], received.getClassPath()[0]);
            assertNull(received.getWorkingDirectory());

            // Later requests go over the same connection without starting the command again.
            connector.sendProfilingRequest(new RemoteProfilingRequest(true, "remote", sources, classes, "localhost",
                    8849, null));
            RemoteProfilingRequest remote = (RemoteProfilingRequest) in.readObject();
            assertEquals(8849, remote.getPort());
            assertTrue(remote.isNewWindow());
            connector.sendProfilingRequest(new LoadSnapshotRequest(false, new File(dir, "a.jps"), "key"));
            assertEquals(new File(dir, "a.jps"), ((LoadSnapshotRequest) in.readObject()).getSnapshotFile());
            connector.sendProfilingRequest(new AttachProfilingRequest(false, "attach", sources, classes, "key"));
            assertEquals("attach", ((AttachProfilingRequest) in.readObject()).getSessionName());

            out.writeObject(new NavigationRequest("Main", "demo", "run", new String[]{"int"}, "(I)V",
                    received.getId(), false));
            assertEquals("run", ((NavigationRequest) next()).getMethodName());
            // This IDE shows no bytecode, so it asks the GUI to show an error
            out.writeObject(new NavigationRequest("Main", "demo", null, null, null, received.getId(), true));
            assertInstanceOf(ShowErrorRequest.class, in.readObject());

            out.writeObject(new PingRequest());
            // A ping from the GUI runs the cleanup handlers.
            assertEquals("cleanup", next());
            out.writeObject(new CancelRequest(received.getId()));
            assertEquals("canceled " + received.getId(), next());

            assertTrue(connector.isConnected());
            // A ping also comes back to the GUI over the stream.
            assertInstanceOf(PingRequest.class, in.readObject());
        }
        assertTrue(connector.getProcess().waitFor(10, TimeUnit.SECONDS));
        // Closing the socket from the GUI side reports no error and no further event.
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void reportsAMissingCommandAndAGuiThatDropsTheHandshake() throws Exception {
        Connector connector = connector(null);
        connector.sendProfilingRequest(new LoadSnapshotRequest(false, new File("a.jps"), null));
        assertEquals("error: ZendeNo executable is null", next());
        connector.setZendenoExecutable(new File(dir, "missing").getPath());
        connector.sendProfilingRequest(new LoadSnapshotRequest(false, new File("a.jps"), null));
        // No process is started for a missing command.
        assertEquals("error: ZendeNo executable not found.", next());
        assertNull(connector.getProcess());

        File scriptDir = new File(dir, "bin");
        connector.setZendenoExecutable(guiScript(scriptDir).getPath());
        connector.sendProfilingRequest(new LoadSnapshotRequest(false, new File("a.jps"), null));
        try (Socket socket = connectAsGui(scriptDir)) {
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            // The GUI writes its stream header but never answers the version. The connector
            // reports this once the socket closes.
            new ObjectOutputStream(socket.getOutputStream());
            assertEquals(Connector.PROTOCOL_VERSION, in.readObject());
        }
        assertEquals("error: Could not connect to ZendeNo", next());
    }

    @Test
    void queriesTheProfilingParametersFromTheArgumentsHelper() throws Exception {
        File binDir = new File(dir, "bin");
        new File(binDir, "helper").mkdirs();
        // Only the text after "VMARGS: " is returned; the "checking" line is skipped. $2 is where
        // the passed VM arguments arrive, giving "-agentpath:... -Xmx1g".
        Files.writeString(new File(binDir, "helper/arguments").toPath(),
                "echo \"checking $*\"\necho \"VMARGS: -agentpath:/opt/agent.so=port=8849 $2\"\n");
        Connector connector = connector(guiScript(binDir));
        assertEquals("-agentpath:/opt/agent.so=port=8849 -Xmx1g", connector.queryProfilingParameters("-Xmx1g"));

        // Without a helper folder the helper next to the command runs; its failure is shown with its output
        File otherDir = new File(dir, "other");
        connector.setZendenoExecutable(guiScript(otherDir).getPath());
        // With exit code 2 the result is null. The helper's stderr, here "no JVM at host:8849"
        // from $2 and $3, appears in the reported error.
        Files.writeString(new File(otherDir, "arguments").toPath(), "echo \"no JVM at $2:$3\" >&2\nexit 2\n");
        assertNull(connector.queryProfilingParameters("host", "8849", "key", false, false));
        String error = (String) next();
        assertTrue(error.startsWith("error: An error occurred"), error);
        assertTrue(error.contains("no JVM at host:8849"), error);
    }
}
