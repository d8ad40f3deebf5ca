package com.zendeno.session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The class path of a session's scripts: the session's class path, resolved against the settings
 * directory, and the directory the session is started from.
 */
public class SessionClassPath implements ClassPathSource {
    private final ClassPathProvider session;
    private final File execDir;

    public SessionClassPath(ClassPathProvider session, File execDir) {
        this.session = session;
        this.execDir = execDir;
    }

    @Override
    public List<String> getJarPaths() {
        List<String> paths = new ArrayList<>();
        // Each entry is resolved against the settings directory, keeping the session's order.
        for (String path : session.getClassPaths()) {
            paths.add(SettingsBase.resolvePath(path).getPath());
        }
        // The start directory comes last and is left out when it is null.
        if (execDir != null) paths.add(execDir.getPath());
        return paths;
    }
}
