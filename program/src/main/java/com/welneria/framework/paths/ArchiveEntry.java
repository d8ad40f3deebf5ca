package com.welneria.framework.paths;

/**
 * A class path JAR or ZIP archive.
 */
public class ArchiveEntry extends PathEntry {
}
