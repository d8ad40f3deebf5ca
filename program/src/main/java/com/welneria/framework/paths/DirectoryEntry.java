package com.welneria.framework.paths;

/**
 * A class path directory.
 */
public class DirectoryEntry extends PathEntry {
}
