package com.intellij.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a list of class or source path entries.
public class PathsList {
    private final List<String> paths = new ArrayList<>();

    public void add(String path) {
        paths.add(path);
    }

    public List<String> getPathList() {
        return Collections.unmodifiableList(paths);
    }
}
