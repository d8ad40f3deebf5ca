package com.zendeno.elevation;

import com.zendeno.attach.TargetJvm;
import com.zendeno.install.PathUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The elevation helper's loopback service: it publishes its port in jphelper.properties, runs the RemoteCalls it
 * is sent, answers with their result or their exception, refuses any other object, and ends when its last client has
 * gone.
 */
class HelperServiceTest {
    @TempDir
    Path dir;

    public static class ProcessId implements RemoteCall {
        @Override
        public Object call() {
            return ProcessHandle.current().pid();
        }
    }

    public static class Refused implements RemoteCall {
        @Override
        public Object call() throws IOException {
            throw new IOException("refused in the helper");
        }
    }

    @Test
    void runsCallsSentOverLoopbackAndEndsWithLastClient() throws Exception {
        for (boolean is64Bit : new boolean[] {false, true}) {
            Files.createDirectories(dir.resolve("java/dist/bin/" + PathUtils.platformName(is64Bit)));
            Files.createDirectories(dir.resolve("java/" + PathUtils.platformName(is64Bit)));
        }
        Path helperDir = Files.createDirectories(dir.resolve("helper"));
        Path properties = helperDir.resolve("jphelper.properties");
        Process helper = TargetJvm.begin(Arrays.asList("-Dzendeno.baseDir=" + dir.resolve("java"),
                "-Dexe4j.moduleName=" + helperDir.resolve("jphelper.exe")), HelperService.class);
        for (int i = 0; i < 100 && !Files.exists(properties); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);

        // The port is read the way the client reads it, from the properties beside the helper executable.
        System.setProperty("exe4j.moduleName", helperDir.resolve("jphelper.exe").toString());
        int port;
        try {
            port = new HelperConfig().getPort();
        } finally {
            System.clearProperty("exe4j.moduleName");
        }
        Socket other = new Socket(InetAddress.getByName("127.0.0.1"), port);
        try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            out.writeObject(new ProcessId());
            assertEquals(helper.pid(), in.readObject());
            out.writeObject(new Refused());
            Object answer = in.readObject();
            assertTrue(answer instanceof IOException && ((IOException) answer).getMessage().equals("refused in the helper"));
        }
        // An object that is no call is refused unread: the helper drops its client, the last one.
        new ObjectOutputStream(other.getOutputStream()).writeObject(new ArrayList<String>());
        assertThrows(IOException.class, () -> new ObjectInputStream(other.getInputStream()).readObject());

        assertTrue(helper.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, helper.exitValue());
    }
}
