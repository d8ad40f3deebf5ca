package com.zendeno.core.snapshot;

import com.zendeno.agent.probe.Probe;
import java.util.Collection;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.analysis.DumpCalculator;
import com.zendeno.core.analysis.heap.HeapAnalyzerFactory;
import com.zendeno.core.comm.data.ErrorEvent;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.core.comm.event.ConnectionListener;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.obfuscation.IdentityNameMapper;
import com.zendeno.core.obfuscation.NameMapper;
import com.zendeno.core.obfuscation.ProguardNameMapper;
import com.zendeno.core.obfuscation.YguardNameMapper;
import com.zendeno.core.task.progress.ProgressEvent;
import com.zendeno.core.task.progress.ProgressListener;
import com.zendeno.session.SessionConfig;

import java.io.File;
import java.io.IOException;

/**
 * A snapshot file opened outside a window: the heap dump it holds is analyzed for a session without
 * an agent, and the progress of the analysis goes to a listener. The analysis is stored beside the
 * file, where the heap walker finds it when the file is opened again with the same options.
 */
public class Snapshot {
    /**
     * The file, connection and analyzer are set once in open; backgroundError is the only field
     * that changes afterwards.
     */
    private final File file;
    private final BaseConnection connection;
    /**
     * Volatile because the listener may set it on a thread other than the one calling await.
     */
    private volatile Throwable backgroundError;
    private AbstractHeapAnalyzer analyzer;

    private Snapshot(File file, boolean offline, final ProgressListener listener) {
        this.file = file;
        connection = new BaseConnection(new ConnectionListener() {
            @Override
            public void onEvent(ConnectionEvent event) {
                // Progress is dropped when no listener was given. Event types other than these two
                // are ignored.
                if (event.getType() == ConnectionEvent.Type.PROGRESS_INFO && listener != null) {
                    listener.onProgress(new ProgressEvent(event.getProgress(), event.getMessage(), event.getProgressValue()));
                } else if (event.getType() == ConnectionEvent.Type.BACKGROUND_ERROR) {
                    // Only the last background error is kept; an earlier one is overwritten.
                    backgroundError = ((ErrorEvent)event.getData()).getThrowable();
                }
            }
        }, offline);
    }

    /**
     * Analyzes the heap dump of a snapshot file; returns when the objects are analyzed, while the
     * retained sizes are calculated and the analysis is stored (see {@link #await}).
     * @param flags the session flags ({@code SessionFactory.FLAG_*}); an HPROF analysis takes none
     * @param options the analysis options, null for the defaults
     * @param offline whether the session reads recorded data only
     * @param obfuscator the obfuscator whose mapping file gives the original names
     * @param session the session whose settings a window shows the snapshot with; the analysis
     * takes none of them
     * @throws SnapshotException if the file holds no heap dump that can be analyzed
     */
    public static Snapshot open(File file, int flags, AnalysisOptions options, boolean offline,
        DeobfuscationMode obfuscator, File mappingFile, SessionConfig session, ProgressListener listener)
        throws SnapshotException {
        // The connection exists before the analyzer, so the analyzer can report progress and
        // errors through it.
        Snapshot snapshot = new Snapshot(file, offline, listener);
        try {
            // The mapping file is used only for the two named modes. Every other mode gets an
            // IdentityNameMapper.
            NameMapper mapper = obfuscator == DeobfuscationMode.PROGUARD ? new ProguardNameMapper(mappingFile)
                : obfuscator == DeobfuscationMode.YGUARD ? new YguardNameMapper(mappingFile) : new IdentityNameMapper();
            snapshot.analyzer = HeapAnalyzerFactory.create(file, snapshot.connection, options, mapper);
        } catch (IOException | RuntimeException e) {
            // IO and runtime failures from the mapper or the analyzer become a SnapshotException.
            // Errors pass through unwrapped.
            throw new SnapshotException("The snapshot " + file + " could not be analyzed: " + e.getMessage(), e);
        }
        // Reached only when the analyzer was created; after a failure the half-built snapshot is
        // not returned.
        snapshot.connection.setHeapAnalyzer(snapshot.analyzer);
        return snapshot;
    }

    /**
     * Waits until the analysis is done: retained sizes calculated and the analysis stored.
     * @throws SnapshotException if that failed
     */
    public void await() throws SnapshotException {
        // The phase is set and progress flushed before the error check, so an error reported while
        // the remaining work finishes is thrown here.
        analyzer.setPhase(DumpCalculator.Phase.STORING);
        analyzer.flushProgress();
        if (backgroundError != null) {
            throw new SnapshotException("The analysis of " + file + " failed", backgroundError);
        }
    }

    public AbstractHeapAnalyzer getAnalyzer() {
        return analyzer;
    }

    /**
     * The probes the snapshot's session knows payload descriptions of.
     */
    public Collection<Probe> getProbes() {
        return connection.getProbes().values();
    }
}
