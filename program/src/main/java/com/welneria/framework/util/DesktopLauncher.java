package com.welneria.framework.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens a URL or a file. With an empty command, the desktop's browser or the program registered
 * for the file opens it; else the command runs with the arguments (split at spaces) and the
 * target.
 */
public class DesktopLauncher {
    public static void open(String target, String command, String arguments) throws IOException {
        if (command.isEmpty()) {
            // Anything with a scheme, or a mailto address, goes to the browser; anything else is
            // taken as a file path.
            if (target.contains("://") || target.startsWith("mailto:")) {
                Desktop.getDesktop().browse(URI.create(target));
            } else {
                Desktop.getDesktop().open(new File(target));
            }
            return;
        }
        List<String> commandLine = new ArrayList<>();
        commandLine.add(command);
        // Trimmed first so that leading spaces give no empty argument; a blank string adds none.
        if (!arguments.trim().isEmpty()) {
            commandLine.addAll(Arrays.asList(arguments.trim().split("\\s+")));
        }
        // The target is always the last argument and is kept whole, spaces included.
        commandLine.add(target);
        // inheritIO sends the program's output to this process's console; the call does not wait
        // for the program to finish.
        new ProcessBuilder(commandLine).inheritIO().start();
    }
}
