package com.zendeno.session.snapshots;

import com.zendeno.session.settings.ViewSettings;

import org.jdom2.Element;

/**
 * The heap walker's selection settings: whether a new object set asks how to group it (until the
 * user chooses not to be asked again) and whether the grouping toggle is on; and, not saved, the
 * heap snapshot they apply to: the index of its base set, on which the reference actions make new
 * sets, and the time its objects' times count from.
 */
public class SshConfig extends ViewSettings {
    private boolean promptEnabled = true;
    private boolean filterEnabled;
    private transient int snapshotId;
    private transient int startTime;

    public SshConfig() {
        super("heapWalkerSelection");
    }

    /**
     * The key that session events about these settings carry.
     */
    public String getId() {
        return getName();
    }

    /**
     * The index of the heap walker's current data set (the first, 0, until one is set); not saved.
     */
    public int getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(int snapshotId) {
        this.snapshotId = snapshotId;
    }

    /**
     * The start of the snapshot, in ms, that times of its objects count from (0 until set); not
     * saved.
     */
    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public boolean isPromptEnabled() {
        return promptEnabled;
    }

    public void setPromptEnabled(boolean promptEnabled) {
        this.promptEnabled = promptEnabled;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeBoolean(element, "promptEnabled", promptEnabled);
        writeBoolean(element, "filterEnabled", filterEnabled);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        promptEnabled = readBoolean(element, "promptEnabled", promptEnabled);
        filterEnabled = readBoolean(element, "filterEnabled", filterEnabled);
    }
}
