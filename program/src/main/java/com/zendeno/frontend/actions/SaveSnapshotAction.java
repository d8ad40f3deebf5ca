/*
 * Saves all collected data of a session as a snapshot file. promptSnapshotFile is a public static
 * helper. It asks for a target file filtered by the given format, normalizes the extension,
 * remembers and saves the chosen directory, and switches the window to a wait cursor before
 * returning the file. actionPerformed passes the returned file first to the session controller and
 * then to SnapshotStore with an empty map. If the chooser is cancelled, nothing is written.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.welneria.framework.gui.filechooser.FileAccessType;
import com.welneria.framework.gui.BaseAction;
import com.zendeno.config.settings.DirectorySettings;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SnapshotFormat;
import com.zendeno.frontend.SnapshotStore;
import com.zendeno.session.AppContext;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;

import javax.swing.Icon;

public class SaveSnapshotAction extends BaseAction {
    public static final Icon saveSmallIcon=FrontendUi.loadImage("save_16.png");
    public static final Icon saveLargeIcon=FrontendUi.loadImage("save_24.png");

    private FrontendWindow session;

    /**
     * Returns null when the chooser is cancelled; in that case neither the directory setting nor
     * the cursor is touched.
     */
    public static File promptSnapshotFile(FrontendWindow session, SnapshotFormat format) {
        AppContext context=AppContext.getInstance();
        DirectorySettings dirSettings=context.getGeneralSettings().getDirectorySettings();
        MultiFileChooser c=MultiFileChooser.create().parent(session.getFrame()).fileFilter(format.getFileFilter()).title("Save snapshot").
                directory(new File(dirSettings.getSnapshotDirectory())).mode(FileAccessType.SAVE);
        if (c.show()) {
            File baseFile=c.getSelectedFile();
            // append the format's extension unless the chosen name already ends with it
            File snapshotFile;
            String fileName=baseFile.getName();
            int extIndex=fileName.lastIndexOf(".");
            // substring(extIndex) keeps the dot, so this matches only when getExtension includes
            // the leading dot, and case is ignored. If it returns ".xyz", "run.XYZ" is kept as is,
            // "run" becomes "run.xyz" and "run.txt" becomes "run.txt.xyz".
            if (extIndex!=-1 && fileName.substring(extIndex).equalsIgnoreCase(format.getExtension())) {
                snapshotFile=baseFile;
            } else {
                snapshotFile=new File(baseFile.getParentFile(), fileName+format.getExtension());
            }

            // The snapshot directory setting is updated and saved before any snapshot data is
            // written.
            dirSettings.setSnapshotDirectory(snapshotFile.getParent());
            context.save();

            // The wait cursor is set only on this successful path.
            session.applyCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            return snapshotFile;
        }
        return null;
    }

    public SaveSnapshotAction(FrontendWindow session) {
        this.session=session;
        putValue(NAME, "Save");
        putValue("toolbarText", new String[] { "Save", "Snapshot" });
        putValue(SMALL_ICON, saveSmallIcon);
        putValue("largeIcon", saveLargeIcon);
        putValue(SHORT_DESCRIPTION, "Save all collected data to a file");
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        File snapshotFile=promptSnapshotFile(session, SnapshotFormat.ZENDENO);
        if (snapshotFile!=null) {
            session.getSessionController().saveSnapshot(snapshotFile);
            // The session controller save runs first. SnapshotStore is then given the same file
            // with an empty map.
            SnapshotStore.saveSnapshot(snapshotFile, Collections.emptyMap());
        }
    }
}
