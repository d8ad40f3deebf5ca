package com.zendeno.config.settings;

import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

/**
 * The directories that file choosers start in: where snapshots were last saved, where session
 * settings were last imported from, and where heap dumps were last saved.
 */
public class DirectorySettings extends SettingsBase {
    /**
     * These fields are empty until they are set or loaded.
     */
    private String snapshotDirectory = "";
    private String importDirectory = "";
    private String lastDirectory = "";

    public String getSnapshotDirectory() {
        return snapshotDirectory;
    }

    public void setSnapshotDirectory(String snapshotDirectory) {
        this.snapshotDirectory = snapshotDirectory;
    }

    public String getImportDirectory() {
        return importDirectory;
    }

    public void setImportDirectory(String importDirectory) {
        this.importDirectory = importDirectory;
    }

    public String getLastDirectory() {
        return lastDirectory;
    }

    public void setLastDirectory(String lastDirectory) {
        this.lastDirectory = lastDirectory;
    }

    @Override
    public void save(Element element) {
        // These element names are what load reads back. Renaming one here without renaming it in
        // load loses the saved directory.
        writeString(element, "snapshots", snapshotDirectory);
        writeString(element, "import", importDirectory);
        writeString(element, "last", lastDirectory);
    }

    @Override
    public void load(Element element) {
        // The current value is passed as the default for each entry that is read.
        snapshotDirectory = readString(element, "snapshots", snapshotDirectory);
        importDirectory = readString(element, "import", importDirectory);
        lastDirectory = readString(element, "last", lastDirectory);
    }
}
