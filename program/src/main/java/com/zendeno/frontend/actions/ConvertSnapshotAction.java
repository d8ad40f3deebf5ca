package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.snapshot.Snapshot;
import com.zendeno.core.snapshot.SnapshotException;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SnapshotFormat;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Converts chosen snapshots into pre-analyzed ones, as jpanalyze does: each heap dump is analyzed
 * and the analysis stored beside the file, where opening the snapshot finds it. The analysis runs
 * in the background; its end (or the first failure) is reported.
 */
public class ConvertSnapshotAction extends BaseAction {
    private final FrontendWindow window;

    public ConvertSnapshotAction(FrontendWindow window) {
        this.window = window;
        putValue(Action.NAME, "Analyze Snapshots");
        putValue(Action.SMALL_ICON, FrontendUi.emptyIcon);
        putValue(Action.SHORT_DESCRIPTION, "Analyze heap snapshots and store the analysis beside them, so they open quickly");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(SnapshotFormat.snapshotFilter);
        // A cancelled chooser analyzes nothing and reports nothing.
        if (chooser.showOpenDialog(window.getWindow()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File[] files = chooser.getSelectedFiles();
        // The analysis runs off the event thread so the window stays usable. Messages from it
        // therefore go through showMessageLater.
        Thread thread = new Thread("analyze snapshots") {
            @Override
            public void run() {
                // The files are analyzed in the chosen order. The first failure is reported and
                // ends the loop, so the remaining files are left unanalyzed.
                for (File file : files) {
                    try {
                        Snapshot.open(file, 0, null, true, DeobfuscationMode.NONE, null, null, null).await();
                    } catch (SnapshotException ex) {
                        FrontendUi.showMessageLater(window.getWindow(), "Analyze Snapshots", ex.getMessage(), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                // Reached only when every file succeeded, so the count is always the number
                // chosen.
                FrontendUi.showMessageLater(window.getWindow(), "Analyze Snapshots", files.length + " snapshot(s) have been analyzed.", JOptionPane.INFORMATION_MESSAGE);
            }
        };
        // A daemon thread does not keep the program alive if it exits during a long analysis.
        thread.setDaemon(true);
        thread.start();
    }
}
