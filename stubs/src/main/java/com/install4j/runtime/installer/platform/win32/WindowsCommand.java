// Part of the stand-ins for the installer runtime's Windows helpers: runs a Windows command and returns its
// output. Off Windows it refuses with UnsupportedOperationException.
package com.install4j.runtime.installer.platform.win32;

import com.install4j.api.Util;

import java.io.IOException;
import java.nio.charset.Charset;

class WindowsCommand {
    int exitCode;
    String output;

    WindowsCommand(String... command) throws IOException {
        if (!Util.isWindows()) {
            throw new UnsupportedOperationException("not on Windows");
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
