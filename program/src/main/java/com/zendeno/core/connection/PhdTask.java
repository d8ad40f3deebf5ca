package com.zendeno.core.connection;

import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.analysis.heap.HeapAnalyzerFactory;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.snapshot.SnapshotLoader;

import java.io.File;
import java.io.IOException;

/**
 * Loads a heap dump file that no agent recorded (a PHD or HPROF file): the heap analysis reads the
 * file itself with the options that the user picked, and the session is the analysis' answers to the heap dump commands. A file that the
 * analysis cannot read ends the session with the analysis' message.
 */
public class PhdTask extends AgentTask {
    private final AnalysisOptions analysisOptions;

    /**
     * @param analysisOptions the connection's options of the heap dump analysis, used without the
     *                        options that the user picked (agentSettings)
     */
    public PhdTask(File file, AgentConnection connection, AnalysisOptions analysisOptions, AnalysisOptions agentSettings,
                   boolean debug, DeobfuscationMode protection, File mappingFile, Runnable onComplete) {
        // Load index 0 is passed since no load flags are read for a heap dump file.
        super(file, connection, 0, agentSettings, debug, protection, mappingFile, onComplete);
        this.analysisOptions = analysisOptions;
    }

    @Override
    public void run() {
        try {
            // The user's options win; the connection's are used only when none were picked.
            AnalysisOptions options = getAgentSettings() != null ? getAgentSettings() : analysisOptions;
            setHeapAnalyzer(HeapAnalyzerFactory.create(file, connection, options, createStore()));
            connection.loadFinished(null, null, false);
        } catch (IOException | RuntimeException e) {
            setHeapAnalyzer(null);
            connection.loadFinished(e.getMessage(), e, false);
        }
        // Runs after both outcomes, always after loadFinished.
        onComplete.run();
    }

    /**
     * The file holds no recorded data that an agent would send.
     */
    @Override
    public void perform(SnapshotLoader snapshotLoader) {
    }
}
