/*
 * Ant task that runs the jpcompare tool over several snapshots: execute first gathers every file
 * matched by the nested filesets, and the inherited argument building then writes their paths to a
 * temporary list file passed as a single -listFile option. Nested comparison elements become
 * export parts, and the sortbytime flag joins the global options.
 */
package com.zendeno.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.FileSet;

public class CompareTask extends AbstractExportTask {

    private boolean sortByTime = false;
    private List<FileSet> filesets = new ArrayList();
    private List<File> snapshotFiles = new ArrayList();

    public void addFileset(FileSet fileset) {
        filesets.add(fileset);
    }

    public void setSortByTime(boolean sortByTime) {
        this.sortByTime = sortByTime;
    }

    public void addConfiguredComparison(Comparison comparison) {
        comparison.check();
        getExportParts().add(comparison);
    }

    /**
     * Collection has to happen before super.execute, because addSnapshotFiles runs during argument
     * building and reads snapshotFiles.
     */
    public void execute() throws BuildException {
        for (FileSet fileset : filesets) {
            String[] includedFiles = fileset.getDirectoryScanner(getProject()).getIncludedFiles();
            for (String includedFile : includedFiles) {
                File file = new File(fileset.getDir(getProject()), includedFile);
                if (!file.exists()) {
                    throw new BuildException("snapshot file " + file + " does not exist");
                }
                snapshotFiles.add(file);
            }
        }
        if (snapshotFiles.isEmpty()) {
            throw new BuildException("You have to add snapshot files to the task " + getTaskName());
        }
        super.execute();
    }

    protected void addSnapshotFiles(List<String> command) {
        try {
            // Paths go one per line into a temporary file that the JVM deletes on exit, so the
            // command line does not grow with the number of snapshots.
            File file = File.createTempFile("zendeno_compare", null);
            file.deleteOnExit();

            PrintWriter pw = new PrintWriter(new FileOutputStream(file));
            for (File snapshotFile : snapshotFiles) {
                pw.println(snapshotFile.getPath());
            }
            pw.close();

            command.add("-listFile=" + file.getPath());
        } catch (IOException ex) {
            // A failed write becomes a BuildException that carries only the I/O message.
            throw new BuildException("Could not write temporary file: " + ex.getMessage());
        }
    }

    protected void addGlobalOptions(List<String> command) {
        super.addGlobalOptions(command);
        command.add(getOption("sortbytime", sortByTime));
    }

    protected String getExecutableName() {
        return "jpcompare";
    }

    protected boolean isObfuscateEnabled() {
        return false;
    }

    public static class Comparison extends AbstractExportTask.ExportPart {

        protected String getElementName() {
            return "comparison";
        }

    }

}
