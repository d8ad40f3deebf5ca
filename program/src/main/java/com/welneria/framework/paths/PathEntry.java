package com.welneria.framework.paths;

/**
 * One element of a class path.
 */
public abstract class PathEntry {
    /**
     * null until setPath is called.
     */
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
