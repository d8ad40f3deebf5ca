package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Where trigger actions write their output: the file named by the logFile attribute of the
 * triggers configuration, appended to, or standard error.
 */
public class TriggerLog {
    /**
     * Public and replaced by init; read it at each use rather than keeping a reference.
     */
    public static PrintStream out = System.err;

    private TriggerLog() {
    }

    public static synchronized void init(XMLElement triggers) {
        // A null element or a blank attribute selects standard error; the file name is trimmed.
        String logFile = triggers == null ? null : triggers.getStringAttribute("logFile");
        if (logFile != null && logFile.trim().length() > 0) {
            try {
                // Appends to the file, with autoflush so each println reaches it.
                out = new PrintStream(new FileOutputStream(logFile.trim(), true), true);
            } catch (IOException e) {
                System.err.println("ZendeNo> Cannot write trigger log " + logFile + ": " + e.getMessage());
                // If the file cannot be opened, output goes to standard error.
                out = System.err;
            }
        } else {
            out = System.err;
        }
    }
}
