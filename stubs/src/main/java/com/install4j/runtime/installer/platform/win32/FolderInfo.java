// Stand-in for the installer runtime's FolderInfo: the short (8.3) form of a Windows path, asked from cmd.exe; the
// path itself if there is none. Off Windows it refuses with UnsupportedOperationException.
package com.install4j.runtime.installer.platform.win32;

import java.io.IOException;

public class FolderInfo {
    public static String getShortPathName(String path) {
        try {
            WindowsCommand command = new WindowsCommand("cmd", "/c", "for %I in (\"" + path + "\") do @echo %~sI");
            String shortPath = command.output.trim();
            return command.exitCode == 0 && shortPath.length() > 0 ? shortPath : path;
        } catch (IOException e) {
            return path;
        }
    }
}
