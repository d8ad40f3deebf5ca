// Stand-in for the installer runtime's macOS file-association handler. Opening files from the Finder goes through
// java.awt.Desktop here, so there is no handler of its own to decide about quitting: the setting is accepted and
// has no effect.
package com.install4j.runtime.installer.platform.macos;

public class MacFileAssociations {
    public static void setHandleQuit(boolean handleQuit) {
    }
}
