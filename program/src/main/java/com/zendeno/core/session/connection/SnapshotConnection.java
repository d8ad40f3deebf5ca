package com.zendeno.core.session.connection;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.analysis.heap.HeapAnalyzerFactory;
import com.zendeno.core.connection.BaseConnection;

import java.io.File;
import java.io.IOException;

/**
 * A connection to a snapshot file: a session of the file, offline, with the analysis of its heap
 * dump, which is kept beside the file and used again when the file is opened again.
 */
public class SnapshotConnection extends ProfilingConnection {
    /**
     * @param temporaryDirectory where the analysis puts its temporary files, or null for the JVM's
     *                           temporary directory
     * @throws IOException if the file is no snapshot that can be analyzed or cannot be read
     */
    public SnapshotConnection(File sessionFile, File temporaryDirectory) throws IOException {
        super(new BaseConnection(null, true));
        if (temporaryDirectory != null) {
            // This sets a JVM-wide property that stays after the constructor returns and holds for
            // every later temporary file in this JVM. It is set before the analyzer is created, so
            // the analysis uses it.
            System.setProperty("java.io.tmpdir", temporaryDirectory.getPath());
        }
        // If this throws, the constructor throws and the session is left without a heap analyzer.
        AbstractHeapAnalyzer heapAnalyzer = HeapAnalyzerFactory.create(sessionFile, getSession(), new AnalysisOptions());
        getSession().setHeapAnalyzer(heapAnalyzer);
    }
}
