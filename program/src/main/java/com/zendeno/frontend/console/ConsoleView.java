package com.zendeno.frontend.console;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.SessionConfig;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;

/**
 * The console of a process that a session started (the profiled JVM of an application session, the
 * start command of a remote session): a window beside the main window that shows what the process
 * writes to its output and error streams. Reading the streams also keeps the process from blocking
 * on a full pipe. The session adds its own lines ("ZendeNo> ...") and finishes the console when it
 * ends; the window stays open until the user closes it. Its size in columns and rows and the
 * number of lines it keeps are the session's console settings.
 */
public class ConsoleView {
    private final JDialog window;
    private final JTextArea text = new JTextArea();
    private final String title;
    private final int maxLines;
    /**
     * Volatile, since finish may run on one thread while isFinished is read on another.
     */
    private volatile boolean finished;

    public ConsoleView(FrontendWindow owner, Process process, String title) {
        this.title = title;
        SessionConfig config = owner.getSessionConfig();
        // Kept at one line or more, so a zero or negative setting still shows the newest line.
        maxLines = Math.max(1, config.getConsoleBufferSize());
        text.setEditable(false);
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, text.getFont().getSize()));
        // Kept at 1 or more: a negative count would make setColumns and setRows throw.
        text.setColumns(Math.max(1, config.getConsoleSizeWidth()));
        text.setRows(Math.max(1, config.getConsoleSizeHeight()));
        window = new JDialog(owner.getFrame(), title, false);
        window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        window.setContentPane(new JScrollPane(text));
        window.pack();
        window.setLocationRelativeTo(owner.getFrame());
        // Both streams are read from the start, so the process can't block on a full pipe while
        // the window is still being built.
        pump(process.getInputStream(), "stdout");
        pump(process.getErrorStream(), "stderr");
        // Shown later on the event thread, since the constructor need not run on it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                window.setVisible(true);
            }
        });
    }

    /**
     * Adds the text at the end of the console, dropping the oldest lines past the buffer size; may
     * be called from any thread.
     */
    public void append(final String s) {
        // Everything that touches the text area runs on the event thread, in the order the chunks
        // were handed in.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                text.append(s);
                // With 1000 lines kept and 1003 after the append, excess is 3, and the text up to
                // the start of line index 3 (the first three lines) is removed.
                int excess = text.getLineCount() - maxLines;
                if (excess > 0) {
                    try {
                        text.replaceRange(null, 0, text.getLineStartOffset(excess));
                    } catch (BadLocationException e) {
                        // the lines are there
                    }
                }
                // Keeps the newest output in view.
                text.setCaretPosition(text.getDocument().getLength());
            }
        });
    }

    /**
     * The session is over: the title says so. The process's remaining output is still shown.
     */
    public void finish() {
        if (finished) {
            return;
        }
        // A later call finds the flag set and returns before the title is changed again.
        finished = true;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                window.setTitle(title + " [terminated]");
            }
        });
    }

    public boolean isFinished() {
        return finished;
    }

    public JDialog getWindow() {
        return window;
    }

    private void pump(final InputStream in, String name) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                char[] buffer = new char[4096];
                // Decoded with the default charset. A chunk can end in the middle of a line and is
                // appended as it is.
                try (Reader reader = new InputStreamReader(in, Charset.defaultCharset())) {
                    int n;
                    // read returns -1 once the process has closed the stream, which ends the
                    // thread.
                    while ((n = reader.read(buffer)) >= 0) {
                        append(new String(buffer, 0, n));
                    }
                } catch (IOException e) {
                    // the process is gone
                }
            }
        }, "ZendeNo console " + name);
        // Daemon threads, so a process that never closes its streams doesn't keep the program from
        // exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
