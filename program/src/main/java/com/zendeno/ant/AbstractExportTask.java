/*
 * Base for Ant tasks that run an export-style tool: it keeps a global ignoreErrors flag and an
 * ordered list of nested export parts, and appends them after the parent has added the executable
 * and its leading options. Subclasses supply the snapshot arguments and may add global options by
 * overriding addGlobalOptions and calling super first. Parts added through the subclasses'
 * addConfigured methods, and options added through addConfiguredOption, are checked before they
 * are stored, so writePart can rely on name and file being set.
 */
package com.zendeno.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

public abstract class AbstractExportTask extends AbstractSnapshotTask {

    private boolean ignoreErrors = false;
    private List<ExportPart> exportParts = new ArrayList();

    protected abstract void addSnapshotFiles(List<String> command);

    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    /**
     * Argument order is fixed: snapshot files, then global options, then each part in the order it
     * was added; a part named csv with one option sep=; and file out.csv ends the command with csv
     * -sep=; out.csv.
     */
    protected void buildCommandLine(List<String> command) {
        addSnapshotFiles(command);
        addGlobalOptions(command);
        for (ExportPart exportPart : exportParts) {
            writePart(exportPart, command);
        }
    }

    protected void addGlobalOptions(List<String> command) {
        // Always emitted, so the tool receives -ignoreErrors=false when the attribute is not set.
        command.add(getOption("ignoreErrors", ignoreErrors));
    }

    protected List<ExportPart> getExportParts() {
        return exportParts;
    }

    private void writePart(ExportPart exportPart, List<String> command) {
        command.add(exportPart.name);
        for (Option option : exportPart.options) {
            command.add(getOption(option.name, option.value));
        }
        command.add(exportPart.file.getPath());
    }

    public static abstract class ExportPart {

        private String name;
        private File file;
        private List<Option> options = new ArrayList();

        public void addConfiguredOption(Option option) {
            option.validate();
            options.add(option);
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setFile(File file) {
            this.file = file;
        }

        /**
         * Trims the stored name, so the trimmed value is what writePart later sends; a name made
         * only of spaces fails just like a missing one.
         */
        protected void check() throws BuildException {
            if (name == null) {
                throw new BuildException("The property 'name' of all " + getElementName() + " elements must be set.");
            }
            name = name.trim();
            if (name.length() == 0) {
                throw new BuildException("The property 'name' of all " + getElementName() + " elements must not be empty.");
            }
            if (file == null) {
                throw new BuildException("The property 'outputFile' of all " + getElementName() + " elements must be set.");
            }
        }

        protected abstract String getElementName();

    }

    public static class Option {

        private String name;
        private String value;

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        private void validate() throws BuildException {
            if (name == null) {
                throw new BuildException("The property 'name' of all option elements must be set.");
            }
            name = name.trim();
            if (name.length() == 0) {
                throw new BuildException("The property 'name' of all option elements must not be empty.");
            }
            if (value == null) {
                throw new BuildException("The property 'value' of all option elements must be set.");
            }
        }
    }

}
