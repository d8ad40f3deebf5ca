package com.zendeno.frontend.process;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.console.ConsoleView;
import com.zendeno.frontend.FrontendWindow;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Starts the processes of a session: the profiled JVM of an application session and the start
 * command of a remote or server session. A process started for a window gets a console there
 * (`ConsoleView`, which the window keeps for its session). A process that can't be started is
 * reported in a dialog over the window (or on the error stream without one), and the caller gets
 * null.
 */
public final class ProcessStarter {
    private ProcessStarter() {
    }

    /**
     * Starts the command with the environment ("KEY=value" entries, the current one where null)
     * in the directory (the current one where null), reporting a failure over the window, and
     * shows the process's output in a console of the window.
     */
    public static Process start(String[] command, String[] environment, File directory, FrontendWindow owner) {
        // On failure the error is already shown over the frame; null comes back and the console is
        // left as it was.
        Process process = launch(directory, command, environment, owner.getFrame());
        if (process != null) {
            ConsoleView previous = owner.getConsoleView();
            if (previous != null) {
                // The window keeps one console, so the earlier one is finished before it is
                // replaced.
                previous.finish();
            }
            owner.setConsoleView(new ConsoleView(owner, process, "Console"));
        }
        return process;
    }

    /**
     * As start, reporting a failure over the component, or on the error stream where it is null.
     */
    public static Process launch(File directory, String[] command, String[] environment, Component parent) {
        try {
            return Runtime.getRuntime().exec(command, environment, directory);
        } catch (IOException | RuntimeException e) {
            String message = "The command \"" + String.join(" ", command) + "\" could not be started:\n" + e.getMessage();
            if (parent != null) {
                FrontendUi.showMessage(parent, "Process could not be started", message, JOptionPane.ERROR_MESSAGE);
            } else {
                System.err.println(message);
            }
            return null;
        }
    }

    /**
     * The command line that runs a command given as one string on Windows: through the command
     * interpreter, so that batch files and the interpreter's own commands run too.
     */
    public static String toCommandLine(String command) {
        // The command goes to the interpreter as one string after /c, without its surrounding
        // blanks.
        return "cmd.exe /c " + command.trim();
    }
}
