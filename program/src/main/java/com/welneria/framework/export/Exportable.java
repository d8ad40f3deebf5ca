package com.welneria.framework.export;

import java.io.File;
import java.io.PrintWriter;

/**
 * Something that writes itself as HTML, with any files it needs placed in the given directory.
 */
public interface Exportable {
    /**
     * The HTML goes to out; any file it links to goes into directory.
     */
    void export(PrintWriter out, File directory);
}
