/*
 * Command-line export of snapshot comparisons. Snapshot files come from a comma-separated argument
 * or a list file and are added to a ComparisonFrontend. Each export job picks a registered
 * Comparison by name, loads the files into it, drives its wizard pages to completion and writes
 * the result through its export panel. Comparisons are registered on the current command through
 * setCompletionListener, and both the help output and job lookup read that list. Each failure
 * either skips the job or exits with -1, depending on isIgnoreErrors.
 */
package com.zendeno.frontend;

import com.welneria.framework.util.Strings;
import com.zendeno.cli.CliOption;
import com.zendeno.frontend.ui.detail.ExportRequest;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.comparison.result.ComparisonException;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.frontend.comparison.wizard.Comparison;
import com.zendeno.frontend.comparison.wizard.ComparisonPageList;
import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.frontend.tools.LineFileReader;
import com.zendeno.core.snapshot.SnapshotException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ComparisonExportApplication extends ExportCommand {

    private static final String sortByTimeOption = "sortbytime";
    private static final String listFileOption = "listfile";

    /**
     * Filled by parseArgument and, in run, from the list file. The whole list is loaded into every
     * comparison that is exported.
     */
    private List<File> snapshotFiles = new ArrayList<>();
    /**
     * Filled only through setCompletionListener. findComparison returns the first entry whose name
     * matches.
     */
    private List<Comparison> comparisons = new ArrayList<>();

    public ComparisonExportApplication () {
        getOptions().add(new CliOption(sortByTimeOption, "false|true", "Sort the specified snapshot files by modification time. The default value is false."));
        getOptions().add(new CliOption(listFileOption, "[filename]", "Read a file that contains the paths of the snapshot files, one snapshot file per line."));
    }

    @Override
    protected void run() {
        // With a list file, blank or whitespace-only lines are skipped and every other line
        // becomes a snapshot file. A null result from readLines adds nothing.
        String listFilename = getProperties().getProperty(listFileOption, null);
        if(listFilename != null) {
            LinkedList<String> lines = LineFileReader.readLines(new File(listFilename), null);
            if(lines != null) {
                for (String line : lines) {
                    if(line.trim().length() > 0) {
                        snapshotFiles.add(getSnapshotFile(line));
                    }
                }
            }
        }

        // Reached when neither the argument nor the list file produced a file.
        if (snapshotFiles.isEmpty()) {
            System.err.println("No snapshot files have been specified");
            System.exit(-1);
        }
        ComparisonFrontend comparisonFrontend = FrontendApplication.getInstance().startIntegration();
        for(File snapshotFile : snapshotFiles) {
            comparisonFrontend.addSnapshot(snapshotFile);
        }
        // The value is compared ignoring case; when the option is absent it defaults to "false".
        if(getProperties().getProperty(sortByTimeOption, "false").toLowerCase().equals("true")) {
            comparisonFrontend.getComparisonPages().getCurrent().sortByTime();
        }
        // Each step that changes the UI is followed by waitForEventQueue, so the next step sees
        // the finished state.
        waitForEventQueue();

        boolean ignoreErrors = isIgnoreErrors();
        for(final ExportJob job : getExports()) {
            String comparisonName = job.getViewName();
            System.out.println("Exporting comparison " + comparisonName + " to " + job.getOutputFile());
            // An unknown comparison name exits with -1 even when errors are ignored.
            Comparison comparison = findComparison(comparisonName);
            if(comparison == null) {
                System.err.println("The comparison name \"" + comparisonName + "\" is not available.");
                System.exit(-1);
            }
            final ComparisonPageList comparisonPages = comparison.getPageList();
            comparisonPages.setActive(comparison);
            comparison.load();
            if(!comparison.loadFiles(snapshotFiles)) {
                if(ignoreErrors) {
                    continue;
                } else {
                    System.exit(-1);
                }
            } 
            ExportRequest exportRequest = job.createExportRequest();
            if(exportRequest == null) {
                if(ignoreErrors) {
                    continue;
                } else {
                    System.exit(-1);
                }
            }
            // Returns null after printing its own error, and the job is handled like the other
            // failures above.
            ComparisonResult comparisonResult = exportComparison(comparison, job, exportRequest);
            if(comparisonResult == null) {
                if(ignoreErrors) {
                    continue;
                } else {
                    System.exit(-1);
                }
            }
            waitForEventQueue();
            boolean success = comparisonResult.getExportPanel().loadSettings(job.getOptions(), exportRequest.getName());
            if(!success) {
                if(ignoreErrors) {
                    continue;
                } else {
                    System.exit(-1);
                }
            }
            waitForEventQueue();
            File result = comparisonResult.getExportPanel().exportData(exportRequest);
            // Unlike the earlier steps, a failed export with errors ignored still falls through,
            // so the result is added to the results below.
            if(result == null) {
                System.err.println("Export failed.");
                if(!ignoreErrors) {
                    System.exit(-1);
                }
            }
            comparisonFrontend.getResults().add(comparisonResult);
            waitForEventQueue();
        }
        System.out.println();
        System.out.println("Export completed successfully.");
        completeExport();
    }


    /**
     * Validates the job options against the comparison's options, loads the job settings under the
     * request name, and resets the page list before showing "chooseComparison". It waits for
     * "dialogCompleted" and then builds the result. Any failure returns null, with a message
     * printed for settings and creation errors.
     */
    public ComparisonResult exportComparison(Comparison comparison, ExportJob job, ExportRequest exportRequest) {
        if(!validateOptions(comparison.getOptions(), job.getOptions())) {
            return null;
        }
        boolean success = comparison.loadSettings(job.getOptions(), exportRequest.getName());
        if(!success) {
            System.err.println("Export failed.");
            return null;
        }
        final ComparisonPageList comparisonPages = comparison.getPageList();
        comparisonPages.reset();
        comparisonPages.showPage("chooseComparison");
        if(!comparisonPages.waitFor("dialogCompleted")) {
            return null;
        }
        try {
            return comparisonPages.createResult(comparison);
        } catch (SnapshotException | ComparisonException e) {
            System.err.println(e.getMessage());
            return null;
        }
    }

    private Comparison findComparison(String viewName) {
        for (Comparison comparison : comparisons) {
            if (comparison.getName().equals(viewName)) {
                return comparison;
            }
        }
        return null;
    }

    /**
     * Registers the comparison with the running command. The cast requires the current command to
     * be a ComparisonExportApplication.
     */
    public static void setCompletionListener(Comparison comparison) {
        ((ComparisonExportApplication)current()).comparisons.add(comparison);
    }

    @Override
    protected void parseArgument(LinkedList<String> arguments) {
        // The list file stands in for the snapshot argument. An argument starting with "-" is an
        // option and is left for the base class. Anything else is a comma-separated list of snapshot files.
        if (getProperties().getProperty(listFileOption) != null || arguments.get(0).startsWith("-")) return;

        // Splits on commas, so "a.jps,b.jps" yields two snapshot files, each resolved through
        // getSnapshotFile.
        String arg = arguments.removeFirst();
        List<String> files = new ArrayList<>();
        Strings.split(files, arg, ",");
        for(String file : files) {
            snapshotFiles.add(getSnapshotFile(file));
        }
    }

    @Override
    protected void printHeader() {
        System.out.println("Usage: jpcompare \"snapshot file\"[,\"snapshot file\",...] [global options]");
    }

    @Override
    protected String getExportType() {
        return "comparison";
    }

    @Override
    protected DialogHost createExporter() {
        return new ComparisonFrontend();
    }

    @Override
    protected void printExporterOptions(DialogHost exporter) {
        for (Comparison comparison : comparisons) {
            printComparison(comparison);
        }
    }

    private void printComparison(Comparison comparison) {
        String comparisonName = comparison.getName();
        if(comparisonName == null) {
            return;
        }
        System.out.println("* " + comparisonName);
        List<CliOption> options = comparison.getOptions();
        if (options != null) {
            System.out.println("  options: ");
            printOptions(options);
            System.out.println();
        }
    }

    protected boolean isOutputDirRequired() {
        return false;
    }

    public static void main(String[] args) {
        runCommand(new ComparisonExportApplication(), args);
    }

}
