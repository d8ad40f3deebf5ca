/*
 * Ant task that runs the jpanalyze tool: six boolean attributes, each with its own default, are
 * always passed as -name=value options, followed by the path of every file matched by the nested
 * filesets. Some option names differ in case from the attribute names; for example, retainSoft is
 * sent as -retainsoft.
 */
package com.zendeno.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.FileSet;

public class AnalyzeTask extends AbstractSnapshotTask {

    private boolean removeUnreferenced = true;
    private boolean retainSoft = true;
    private boolean retainWeak = false;
    private boolean retainPhantom = false;
    private boolean retainFinalizer = false;
    private boolean retained = true;
    private List<FileSet> filesets = new ArrayList();

    public void setRemoveUnreferenced(boolean removeUnreferenced) {
        this.removeUnreferenced = removeUnreferenced;
    }

    public void setRetainSoft(boolean retainSoft) {
        this.retainSoft = retainSoft;
    }

    public void setRetainWeak(boolean retainWeak) {
        this.retainWeak = retainWeak;
    }

    public void setRetainPhantom(boolean retainPhantom) {
        this.retainPhantom = retainPhantom;
    }

    public void setRetainFinalizer(boolean retainFinalizer) {
        this.retainFinalizer = retainFinalizer;
    }

    public void setRetained(boolean retained) {
        this.retained = retained;
    }

    public void addFileset(FileSet fileset) {
        filesets.add(fileset);
    }

    protected String getExecutableName() {
        return "jpanalyze";
    }

    protected void buildCommandLine(List<String> command) {
        // Every flag is emitted even at its default, so with no attributes set the tool gets
        // -removeUnreferenced=true -retained=true -retainsoft=true -retainweak=false
        // -retainphantom=false -retainfinalizer=false.
        command.add(getOption("removeUnreferenced", removeUnreferenced));
        command.add(getOption("retained", retained));
        command.add(getOption("retainsoft", retainSoft));
        command.add(getOption("retainweak", retainWeak));
        command.add(getOption("retainphantom", retainPhantom));
        command.add(getOption("retainfinalizer", retainFinalizer));
        // File paths follow the options in fileset order and then scanner order; with no filesets
        // the command carries only the options.
        for (FileSet fileset : filesets) {
            String[] includedFiles = fileset.getDirectoryScanner(getProject()).getIncludedFiles();
            for (String includedFile : includedFiles) {
                File file = new File(fileset.getDir(getProject()), includedFile);
                // Each matched name is resolved against its fileset's base directory before the
                // existence check.
                if (!file.exists()) {
                    throw new BuildException("snapshot file " + file + " does not exist");
                }
                command.add(file.getPath());
            }
        }
    }

}
