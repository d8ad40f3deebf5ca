/*
 * Ant task that runs jpexport on one snapshot file: execute checks that the file is set and
 * exists, and only then does the inherited argument building put the snapshot path first, followed
 * by the global options and each nested view element as an export part.
 */
package com.zendeno.ant;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class ExportTask extends AbstractExportTask {

    private String sessionId = null;
    private File snapshotFile;

    public void setSnapshotFile(File snapshotFile) {
        this.snapshotFile = snapshotFile;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void addConfiguredView(View view) {
        // check trims and verifies the view's name and file before the view is queued.
        view.check();
        getExportParts().add(view);
    }

    public void execute() throws BuildException {
        // Checked here rather than in addSnapshotFiles, which uses snapshotFile without a null
        // test.
        if (snapshotFile == null) {
            throw new BuildException("property \"snapshotFile\" must be set for task " + getTaskName());
        }
        if (!snapshotFile.exists()) {
            throw new BuildException("snapshot file " + snapshotFile + " does not exist");
        }
        super.execute();
    }

    protected void addSnapshotFiles(List<String> command) {
        command.add(snapshotFile.getPath());
    }

    /**
     * The session id is passed as jpexport's -session option only when it was set; otherwise no option is added.
     */
    protected void addGlobalOptions(List<String> command) {
        super.addGlobalOptions(command);
        if (sessionId != null) {
            command.add(getOption("session", sessionId));
        }
    }

    protected String getExecutableName() {
        return "jpexport";
    }

    public static class View extends AbstractExportTask.ExportPart {

        protected String getElementName() {
            return "view";
        }

    }

}
