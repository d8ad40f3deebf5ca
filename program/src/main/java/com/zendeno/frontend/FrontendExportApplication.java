/*
 * Command-line export of views from one snapshot. parseArgument takes the snapshot path, and run
 * resolves an optional alternate session and hands the snapshot to FrontendApplication as its
 * startup state. The export work starts later, when runExports is called statically on the current
 * instance. Each job follows a fixed sequence: load settings into the view section, refresh,
 * validate options against filters and columns, open the view, refresh, load settings into the
 * provider, refresh and export. Most steps run on the event thread through runExportTask, and
 * failures skip the job or exit with -1.
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.SwingStyles;
import com.zendeno.cli.CliOption;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.ui.detail.ExportRequest;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.session.AppContext;
import com.zendeno.session.ProbeData;
import com.zendeno.session.SessionConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class FrontendExportApplication extends ExportCommand {

    public static final String programName = "jpexport";
    /**
     * Recognized only as the very first argument. It prints the probe list and exits 0 before
     * normal parsing.
     */
    public static final String listProbesFlag = "--listProbes";

    private static final String sessionOption = "session";

    /**
     * Set only when -session names an existing session. Otherwise it stays null and setSession
     * does nothing.
     */
    private SessionConfig sessionSource;
    private File snapshotFile;

    private static FrontendExportApplication getInstance() {
        return (FrontendExportApplication) current();
    }

    public static void setSession(SessionConfig sessionSource) {
        // Calls copyViewSettings on the chosen alternate session with the given session as
        // argument.
        if(getInstance().sessionSource!=null) getInstance().sessionSource.copyViewSettings(sessionSource);
    }

    /**
     * Any Throwable from the export run is printed and ends the process with -1.
     */
    public static void runExports() {
        try {
            FrontendExportApplication.getInstance().exportViews();
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    public FrontendExportApplication() {
        getOptions().add(new CliOption(sessionOption, "[session id]", "An alternate session from which the view settings should be taken. "
                + "The session id can be found in the application settings next to the session name. "
                + "By default, the view settings are taken from the session that is embedded inside the snapshot file."));
    }

    @Override
    protected LinkedList<String> parseArguments(String[] args) throws IOException {
        if(args.length>0 && args[0].equals(listProbesFlag)) {
            printProbeList();
        }
        return super.parseArguments(args);
    }

    private void printProbeList() {
        System.out.println("The IDs of the available built-in probes are:");
        System.out.println();
        for (ProbeData probeData : ProbeData.values()) {
            String className = probeData.getClassName();
            // lastIndexOf returns -1 when there is no dot, so +1 keeps the whole name. For
            // example, "a.b.Probe" gives "Probe".
            className = className.substring(className.lastIndexOf(".")+1);
            System.out.println("  * " + probeData.toString() + ": \"" + className + "\"");
        }
        System.out.println();
        System.out.println("For custom probes, the probe ID is the one-based numeric index of the");
        System.out.println("desired custom probe in the list of configured custom probes.");
        System.out.println("For example, the ID for the first configured custom probe is \"1\".");
        System.out.println();
        System.exit(0);
    }

    @Override
    protected void parseArgument(LinkedList<String> arguments) {
        // Takes a single positional argument as the snapshot file.
        String filename = arguments.removeFirst();
        snapshotFile = getSnapshotFile(filename);
    }

    @Override
    protected void run() {
        String sessionId = getProperties().getProperty(sessionOption, null);
        if(sessionId != null) {
            // An unknown session id exits with status 1 before any snapshot is loaded.
            sessionSource = AppContext.getInstance().findSessionConfig(sessionId);
            if(sessionSource == null) {
                System.err.println("The session with session id " + sessionId + " could not be found.");
                System.exit(1);
            }
        }

        System.out.println("Loading " + snapshotFile);
        // No export happens here; this only sets what the application opens at startup.
        FrontendApplication.getInstance().setStartupState(
                snapshotFile,
                getObfuscator(),
                getMappingFile());
    }


    /**
     * Runs the jobs in order. runExportTask and checkViewColumns return false only when errors are
     * ignored and exit otherwise, so each continue means the job is being skipped under
     * ignoreErrors.
     */
    private void exportViews() {
        boolean ignoreErrors = isIgnoreErrors();

        for (final ExportJob job : getExports()) {
            String viewName = job.getViewName();
            System.out.println("Exporting view " + viewName + " to " + job.getOutputFile());
            ExportRequest exportRequest = job.createExportRequest();
            // A job whose request cannot be created is skipped with errors ignored, otherwise the
            // process exits with -1.
            if(exportRequest == null) {
                if(ignoreErrors) {
                    continue;
                } else {
                    System.exit(-1);
                }
            }
            if(!verifyViewExport(job)) {
                continue;
            }
            // Refreshes the data session and drains the event queue between steps, so later steps
            // work on updated view data.
            flushView();
            if(!checkViewColumns(job)) {
                continue;
            }
            saveView(job);
            flushView();
            if(!exportViewData(job, exportRequest)) {
                continue;
            }
            flushView();                
            exportViewResult(job, exportRequest);
        }
        System.out.println();
        System.out.println("Export completed successfully.");
        completeExport();
    }

    /**
     * Opens the provider without the open flag and calls onShow on the event thread. The boolean
     * result of runExportTask is not checked here.
     */
    private void saveView(final ExportJob job) {
        runExportTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                FilterProvider<FrontendWindow> filterProvider = openView(job, false);
                filterProvider.onShow();
                return true;
            }})  ;
    }

    private void flushView() {
        getView().getSessionController().refreshDataSession();
        waitForEventQueue();
    }

    /**
     * Loads the job options into the view's section panel under the job's view name.
     * exportViewData instead loads them into the provider under the request name.
     */
    private boolean verifyViewExport(final ExportJob job) {
        return runExportTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                FilterSectionPanel<FrontendWindow> filterSection = findView(job);
                boolean success = filterSection.loadSettings(job.getOptions(), job.getViewName());
                if(!success) {
                    System.err.println("Export failed.");
                    return false;
                }
                return true;
            }});
    }


    private boolean exportViewData(final ExportJob job, final ExportRequest exportRequest) {
        return runExportTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                FilterProvider<FrontendWindow> filterProvider = openView(job, false);
                boolean success = filterProvider.loadSettings(job.getOptions(), exportRequest.getName());
                if(!success) {
                    System.err.println("Export failed.");
                    return false;
                }
                return true;
            }});
    }


    /**
     * Runs on the calling thread, not through runExportTask. The job options are validated against
     * the provider's filters together with the section's column options, when there are any.
     */
    private boolean checkViewColumns(ExportJob job) {
        FilterProvider<FrontendWindow> filterProvider = getViewManager().findActionFor(job, false);
        List<CliOption> options = new ArrayList<CliOption>();
        options.addAll(filterProvider.getFilters());
        List<CliOption> columnOptions = filterProvider.getSectionPanel().getOptions();
        if(columnOptions != null) {
            options.addAll(columnOptions);
        }
        if(!validateOptions(options, job.getOptions())) {
            if (isIgnoreErrors()) {
                return false;
            } else {
                System.exit(-1);
            }
        }
        return true;
    }


    private boolean exportViewResult(final ExportJob job, final ExportRequest exportRequest) {
        return runExportTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                FilterProvider<FrontendWindow> filterProvider = openView(job, false);
                File result = filterProvider.exportData(exportRequest);
                if(result == null) {
                    System.err.println("Export failed.");
                    return false;
                }
                return true;
            }});
    }

    private MainPanel getViewManager() {
        return getView().getMainPanel();
    }

    private FrontendWindow getView() {
        return FrontendApplication.getInstance().getFirstSnapshotWindow();
    }

    /**
     * A missing section exits with -1 regardless of ignoreErrors.
     */
    private FilterSectionPanel<FrontendWindow> findView(ExportJob job) {
        FilterSectionPanel<FrontendWindow> filterSection = getViewManager().findSectionFor(job);
        if(filterSection == null) {
            System.err.println("The view name \"" + job.getViewName() + "\" is not available.");
            System.exit(-1);
        }
        return filterSection;
    }

    /**
     * The open flag is passed through to findActionFor; every caller here passes false. A missing
     * view exits with -1 regardless of ignoreErrors.
     */
    private FilterProvider<FrontendWindow> openView(ExportJob job, boolean open) {
        FilterProvider<FrontendWindow> filterProvider = getViewManager().findActionFor(job, open);
        if(filterProvider == null) {
            System.err.println("The view name \"" + job.getViewName() + "\" is not available.");
            System.exit(-1);
        }
        return filterProvider;
    }

    /**
     * Runs the task on the event thread and counts any exception as failure. A null result counts
     * too, because booleanValue then throws inside the try. It always drains the event queue
     * afterwards, returns true on success, and on failure returns false with errors ignored or
     * exits with -1.
     */
    private boolean runExportTask(Callable<Boolean> task) {
        boolean success = false;
        try {
            success = SwingStyles.callOnEdt(task).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        waitForEventQueue();
        if(!success) {
            if (isIgnoreErrors()) {
                return false;
            } else {
                System.exit(-1);
            }
        }
        return true;
    }


    @Override
    protected void printHeader() {
        System.out.println("Usage: jpexport \"snapshot file\" [global options]");
    }

    @Override
    protected String getExportType() {
        return "view";
    }

    @Override
    protected DialogHost createExporter() {
        return new FrontendWindow(true);
    }

    @Override
    protected void printExporterOptions(DialogHost exporter) {
        // The cast relies on the exporter coming from createExporter above, which builds a
        // FrontendWindow.
        FrontendWindow view = (FrontendWindow) exporter;
        view.resetLayout();
    }

    public static void main(String[] args) {
        runCommand(new FrontendExportApplication(), args);
    }

}
