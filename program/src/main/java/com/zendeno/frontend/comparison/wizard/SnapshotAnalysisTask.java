package com.zendeno.frontend.comparison.wizard;

import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.snapshot.Snapshot;
import com.zendeno.core.snapshot.SnapshotException;

import java.io.File;
import java.util.List;

/**
 * Opens and analyzes each snapshot a comparison compares and hands it to the comparison with its
 * index; stops at the first snapshot that cannot be analyzed.
 */
public class SnapshotAnalysisTask implements Runnable {
    private final Comparison comparison;

    public SnapshotAnalysisTask(Comparison comparison) {
        this.comparison = comparison;
    }

    public SnapshotAnalysisTask(ComparisonSelectionPage page) {
        this(page.getComparison());
    }

    @Override
    public void run() {
        List<File> files = comparison.getFiles();
        for (int i = 0; i < files.size(); i++) {
            try {
                Snapshot snapshot = Snapshot.open(files.get(i), 0, null, true, DeobfuscationMode.NONE, null, null, null);
                // Waits for the analysis, so the comparison is only handed finished snapshots.
                snapshot.await();
                comparison.snapshotAnalyzed(i, snapshot);
            } catch (SnapshotException e) {
                // A failure in opening, in the analysis or in snapshotAnalyzed ends the task.
                // Later files are not opened, and snapshots already handed over stay with the
                // comparison.
                System.err.println(e.getMessage());
                return;
            }
        }
    }
}
