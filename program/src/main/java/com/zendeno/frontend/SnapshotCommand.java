/*
 * Base for command-line commands that take snapshot files; subclasses handle their own arguments
 * in parseArgument before the inherited processing gets the same list. A snapshot argument is
 * either a plain path, checked for a known extension and for existence, or a pattern with "*"
 * expanded against one directory listing. Invalid plain paths end the process with status 1.
 */
package com.zendeno.frontend;

import com.zendeno.cli.CliCommand;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class SnapshotCommand extends CliCommand {
    protected abstract void parseArgument(LinkedList<String> args);

    protected boolean isStandalone() {
        return false;
    }

    protected void processArguments(LinkedList<String> args) {
        parseArgument(args);
        super.processArguments(args);
    }

    protected Collection<File> expandSnapshotFiles(String arg) throws IOException {
        if (arg.contains("*")) {
            List<File> result = new ArrayList<File>();
            File patternFile = new File(arg);
            File searchDir = patternFile.getParentFile();
            if (searchDir == null) {
                searchDir = new File(System.getProperty("user.dir"));
            }

            File[] children = searchDir.getCanonicalFile().listFiles();
            // turn the file name pattern into a regular expression
            String mask = patternFile.getName();
            // Dots and parentheses are escaped first so they match literally; "*" is replaced last
            // so the "." it brings in is not escaped again.
            mask = mask.replace(".", "\\.");
            mask = mask.replace("(", "\\(");
            mask = mask.replace(")", "\\)");
            mask = mask.replace("*", ".*");
            if (children != null) {
                for (File child : children) {
                    if (child.getName().matches(mask)) {
                        result.add(child);
                    }
                }
            }

            return result;
        } else {
            return Collections.singleton(getSnapshotFile(arg));
        }
    }

    /**
     * The extension is checked first, without regard to case through SnapshotFormat, and existence
     * second. Either failure prints the reason and exits with status 1, so a returned file existed
     * at the time of the check.
     */
    protected File getSnapshotFile(String arg) {
        if (!SnapshotFormat.isSnapshotFile(arg)) {
            System.err.println("Error: " + arg + " is not a valid snapshot file. Snapshot files have extensions: " + SnapshotFormat.supportedExtensions);
            System.exit(1);
        }

        File f = new File(arg);
        if (!f.exists()) {
            System.err.println("The snapshot file " + f + " does not exist.");
            System.exit(1);
        }

        return f;
    }

    protected void printSnapshotHelp() {
        System.out.println("where \"snapshot file\" is a snapshot file with one of the extensions:");
        System.out.println("           " + SnapshotFormat.supportedExtensions);
    }
}
