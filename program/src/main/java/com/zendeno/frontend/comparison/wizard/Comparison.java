package com.zendeno.frontend.comparison.wizard;

import com.zendeno.cli.CliOption;
import com.zendeno.core.snapshot.Snapshot;
import com.zendeno.core.snapshot.SnapshotException;
import com.zendeno.frontend.ComparisonExportApplication;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.session.export.CommandContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * One comparison of a page list: its pages (made on the first {@link #load}), the snapshot files it
 * compares, its command line options, and the parameters its pages put into the context that the
 * result is computed from. In command line mode it registers with the running comparison export,
 * which finds it by its name (the id).
 */
public abstract class Comparison {
    private final ComparisonPageList pageList;
    private List<ComparisonSelectionPage> pages;
    private final List<File> files = new ArrayList<File>();

    protected Comparison(ComparisonPageList pageList) {
        this.pageList = pageList;
        // Every comparison made in batch mode registers itself with the comparison export.
        if (isCommandLineMode()) {
            ComparisonExportApplication.setCompletionListener(this);
        }
    }

    public ComparisonPageList getPageList() {
        return pageList;
    }

    public abstract String getTitle();

    public abstract String getId();

    public abstract String getDescription();

    /** The name an export job gives for the comparison: its id. */
    public String getName() {
        return getId();
    }

    /** Whether the comparison runs for a command line export, without a dialog. */
    public boolean isCommandLineMode() {
        FrontendApplication application = FrontendApplication.getInstance();
        // Without a running application, this is never command line mode.
        return application != null && application.isBatchMode();
    }

    /** Makes the pages, once. */
    public void load() {
        // Pages are made once. Later loads keep the same page objects and the input on them.
        if (pages == null) {
            List<ComparisonSelectionPage> newPages = new ArrayList<ComparisonSelectionPage>();
            addSelectionPages(newPages);
            addOptionsPages(newPages);
            // The field is set only after both adders have run, so a failing adder leaves it null
            // and the next load retries.
            pages = newPages;
        }
    }

    public List<ComparisonSelectionPage> getPages() {
        load();
        // Callers get a read-only view and cannot add pages.
        return Collections.unmodifiableList(pages);
    }

    /**
     * Takes the snapshot files to compare, in the order of the page list's current selection; false
     * (with a message) if there are fewer than two or one is not a file.
     */
    public boolean loadFiles(List<File> snapshotFiles) {
        // Missing files are reported before the count, so one missing file gives that message even
        // when too few are given.
        for (File file : snapshotFiles) {
            if (!file.isFile()) {
                System.err.println("The snapshot file " + file + " does not exist.");
                return false;
            }
        }
        if (snapshotFiles.size() < 2) {
            System.err.println("At least two snapshot files are required for a comparison.");
            return false;
        }
        // The files are replaced only when every check passed. A false return keeps the previous
        // files.
        files.clear();
        // For example, a selection of [c, a] and given files [a, b, c] yield [c, a, b].
        files.addAll(pageList.getCurrent().order(snapshotFiles));
        return true;
    }

    /** The compared files: all of them if the comparison takes more than two, else the first two. */
    public List<File> getFiles() {
        // For example, three files for a two-snapshot comparison give the first two, as a view of
        // the list.
        return supportsMultipleSnapshots() || files.size() <= 2 ? files : files.subList(0, 2);
    }

    /** The command line options of the comparison and its pages. */
    public List<CliOption> getOptions() {
        load();
        List<CliOption> options = new ArrayList<CliOption>();
        addCliOptions(options);
        return options;
    }

    /** Takes an export job's options; false if one of them is wrong. */
    public boolean loadSettings(Properties options, String name) {
        load();
        // The null context means the export's format is not known here.
        return parseCliOptions(options, null);
    }

    /** Starts the comparison's input again, as when the dialog is shown anew. */
    public void reset() {
    }

    public boolean supportsMultipleSnapshots() {
        return false;
    }

    /** Whether the snapshots have to be analyzed before the pages can offer their choices. */
    public boolean requiresSnapshotAnalysis() {
        return false;
    }

    /** A snapshot of {@link #getFiles()} (its index there) has been analyzed. */
    public void snapshotAnalyzed(int snapshotIndex, Snapshot snapshot) throws SnapshotException {
    }

    /** The flags of the options the result offers. */
    public int getOptionFlags() {
        return 0;
    }

    protected void addSelectionPages(List<ComparisonSelectionPage> pages) {
    }

    /** Adds the pages that follow the selection pages. */
    protected void addOptionsPages(List<ComparisonSelectionPage> pages) {
    }

    protected void addCliOptions(List<CliOption> options) {
    }

    /**
     * Parses the command line options.
     * @param context the export's format, null if not known
     */
    public boolean parseCliOptions(Properties options, CommandContext context) {
        return true;
    }

    /** Puts the pages' choices into the context of the result. */
    protected void putParameters(ComparisonContext context) {
    }

    protected abstract ComparisonResult createResult(ComparisonContext context);

    @Override
    public String toString() {
        return getTitle();
    }
}
