package com.zendeno.frontend;

import com.welneria.framework.io.IoUtil;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.types.SyncMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;

/**
 * Brings the config file to the machine of a remote session, as the session's sync mode says: it
 * is copied as config.xml into the session's target directory, or the session's command runs with
 * each $CONFIG replaced by the file's quoted path.
 */
class ConfigSynchronizer {
    /**
     * True when the file was brought over; a command that ends with an error throws its error
     * output. Manual synchronization does nothing and gives false.
     */
    static boolean synchronize(SessionConfig session, SyncMode syncMode, File configFile) throws IOException, InterruptedException {
        if (syncMode == SyncMode.COPY) {
            IoUtil.copyFile(configFile, new File(session.getConfigSyncCopyTarget(), "config.xml"));
            return true;
        } else if (syncMode == SyncMode.COMMAND) {
            // replaceAll takes a regex, so $ is escaped. quoteReplacement keeps any $ or backslash
            // in the path literal, and the quotes keep a path with spaces as one argument.
            String command = session.getConfigSyncCommand().replaceAll("\\$CONFIG", Matcher.quoteReplacement("\"" + configFile.getPath() + "\""));
            boolean windows = File.separatorChar == '\\';
            // Runs through the platform shell so that the command can use shell syntax. Error
            // output is merged into standard output.
            Process process = new ProcessBuilder(windows ? "cmd" : "/bin/sh", windows ? "/c" : "-c", command).redirectErrorStream(true).start();
            // Standard input is closed at once, so a command that reads input sees its end instead
            // of waiting.
            process.getOutputStream().close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // All output is read before waitFor, so a command that writes a lot cannot block on a
            // full pipe.
            process.getInputStream().transferTo(output);
            if (process.waitFor() != 0) {
                // The output is decoded with the platform's default charset.
                throw new IOException(output.toString(Charset.defaultCharset().name()));
            }
            return true;
        }
        return false;
    }
}
