package com.zendeno.frontend.base.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.startcenter.AttachType;
import com.zendeno.frontend.startcenter.SnapshotSelection;
import com.zendeno.frontend.startcenter.StartCenterDialog;

import java.awt.event.ActionEvent;

/**
 * Shows the window's start center and carries out its choice: a saved session or a JVM to attach
 * to is loaded into the window, a JVM's heap dump is saved, a snapshot is opened (the chosen
 * recent one, or one from the file chooser), or the comparison window is opened.
 */
public class StartCenterAction extends BaseAction {
    private final FrontendWindow window;
    private StartCenterDialog dialog;

    public StartCenterAction(FrontendWindow window) {
        this(window, "Start Center");
    }

    protected StartCenterAction(FrontendWindow window, String name) {
        this.window=window;
        putValue(NAME, name);
        putValue(SMALL_ICON, FrontendUi.emptyIcon);
    }

    public void actionPerformed(ActionEvent e) {
        // Made once and reused, so the start center keeps its state, such as its last tab, between
        // uses.
        if (dialog == null) {
            dialog = new StartCenterDialog(window);
        }
        // Subclasses use this to pick a tab; the base leaves the dialog as it was.
        prepare(dialog);
        dialog.setVisible(true);
        AttachType result = dialog.getResult();
        switch (result) {
            case TYPE_SESSION:
            case TYPE_ATTACH:
            case TYPE_ATTACH_REMOTE:
                window.attachAndLoad(result, dialog);
                break;
            case TYPE_ATTACH_HPROF:
                // No chosen session means there is no JVM to dump, so nothing happens.
                if (dialog.getAttachSession() != null) {
                    window.saveHeapDump(dialog.getAttachSession());
                }
                break;
            case TYPE_SNAPSHOT:
                SnapshotSelection selection = dialog.getSnapshotSelection();
                // No recent snapshot chosen: the file chooser asks for one instead.
                if (selection != null) {
                    window.openFile(selection.getFile());
                } else {
                    window.openSnapshotDialog();
                }
                break;
            case TYPE_COMPARE_SNAPSHOTS:
                FrontendApplication.getInstance().newComparisonWindow(false);
                break;
            default:
                // canceled, or a new session made on the start center's own tab
        }
    }

    /** Sets the start center up before it is shown; the start center opens on its last tab. */
    protected void prepare(StartCenterDialog dialog) {
    }
}
