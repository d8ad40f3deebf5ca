/*
 * Saves an HPROF heap snapshot from the profiled JVM. A click passes two guards, a live connection
 * and JVMTI level JVMTI11, before HeapDumpSaver is involved. HeapDumpSaver then collects the
 * target file and the options and calls back into the session controller, which writes the dump.
 * The action starts disabled.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.HeapDumpSaver;
import com.zendeno.frontend.SessionController;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class SaveHprofSnapshotAction extends BaseAction {
    private static final Icon saveHprofSmallIcon=FrontendUi.loadImage("javacup_16.png");
    private static final Icon saveHprofLargeIcon=FrontendUi.loadImage("javacup_24.png");

    private FrontendWindow session;

    public SaveHprofSnapshotAction(FrontendWindow session) {
        this.session=session;
        putValue(NAME, "Save HPROF snapshot");
        putValue(SMALL_ICON, saveHprofSmallIcon);
        putValue("largeIcon", saveHprofLargeIcon);
        putValue(SHORT_DESCRIPTION, "Save an HPROF snapshot (Oracle / Sun JRE 1.6+)");
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        SessionController sc=session.getSessionController();
        // With no live connection, or a JVM that cannot write HPROF dumps, a warning is shown and
        // nothing is saved.
        if (!sc.isConnectionAlive()) {
            FrontendUi.showMessage(session.getFrame(), "HPROF snapshot cannot be saved",
                    "An HPROF snapshot can only be saved while the profiled JVM is connected.", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Any level other than JVMTI11 is refused, with a message that the JVM must be version 1.6
        // or later.
        if (sc.getJvmtiLevel() != JvmtiVersion.JVMTI11) {
            FrontendUi.showMessage(session.getFrame(), "Saving an HPROF snapshot is not supported",
                    "An HPROF snapshot cannot be saved with the profiled JVM.\n\n" +
                    "Saving an HPROF snapshot from ZendeNo requires that the profiled JVM\nis a Oracle JVM with a version of at least 1.6.",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The four options from the save dialog are forwarded unchanged to saveHprofSnapshot, and
        // the callback always returns true.
        HeapDumpSaver.SaveCallback callback=new HeapDumpSaver.SaveCallback() {
            @Override
            public boolean onSnapshotChosen(File file, boolean runGc, boolean hideJvmInternals, boolean allHprof, Window owner) {
                sc.saveHprofSnapshot(file, runGc, hideJvmInternals, allHprof, session.getFrame());
                return true;
            }
        };
        // HeapDumpSaver receives only the callback and the frame, so any saving goes through
        // onSnapshotChosen above.
        HeapDumpSaver.saveHeapDump(callback, session.getFrame());
    }
}
