/*
 * Base for command-line export commands, where each run names one or more exports as triples of
 * name, options and output file, and subclasses supply the export type, exporter and help text.
 * The constructor registers three global options. parseArguments reads those options from the
 * inherited properties, then turns the remaining arguments into ExportJob objects, and exits the
 * process on any error. outputDir and ignoreErrors must be set before parseExports runs, which
 * parseArguments ensures by reading them first. When an export finishes, completeExport either
 * notifies a static listener or ends the process.
 */
package com.zendeno.frontend;

import com.zendeno.cli.CliOption;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

public abstract class ExportCommand extends DeobfuscatingCommand {
    private static final String outputDirOption = "outputdir";
    private static final String ignoreErrorsOption = "ignoreerrors";
    private static final String csvSeparatorOption = "csvseparator";

    private List<ExportJob> exports;
    private boolean ignoreErrors = false;
    private File outputDir;

    /**
     * Static, so one listener is shared by all export commands in the process; while it is null,
     * completion exits the JVM.
     */
    private static ExportCommand.CompletionListener completionListener;

    /**
     * invokeAndWait with an empty Runnable returns only after the event dispatch thread has
     * handled every event queued before it, so callers can wait for pending UI work. Interruption
     * and other exceptions are swallowed.
     */
    public static void waitForEventQueue() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * getExportType is called here before the subclass constructor body has run, so
     * implementations must not rely on subclass instance fields.
     */
    protected ExportCommand() {
        getOptions().add(new CliOption(outputDirOption, "[output directory]", 
                "Base directory to be used when the output file for a " + getExportType() + " is a relative file."));
        getOptions().add(new CliOption(ignoreErrorsOption, "true|false", 
                "Ignore " + "errors that occur when options for a " + getExportType() + " cannot " +
                "be set and continue with the next " + getExportType() + ". " +
                "The default value is \"false\", i.e. the export is terminated, " +
                "when the first error occurs."));
        getOptions().add(new CliOption(csvSeparatorOption, "[separator character]", 
                "The field separator character for the CSV exports. Defaults to ','."));
    }

    protected abstract void printHeader();

    protected abstract String getExportType();

    protected abstract DialogHost createExporter();

    protected abstract void printExporterOptions(DialogHost exporter);

    public List<ExportJob> getExports() {
        return exports;
    }

    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    protected LinkedList<String> parseArguments(String[] args) throws IOException {
        LinkedList<String> args2 = super.parseArguments(args);

        String outputDirStr = getProperties().getProperty(outputDirOption, null);
        if (outputDirStr != null) {
            outputDir = new File(outputDirStr);
        }

        String optionIgnoreErrors = getProperties().getProperty(ignoreErrorsOption, null);
        // Any value other than "true" (in any letter case) leaves ignoreErrors false.
        if (optionIgnoreErrors != null && optionIgnoreErrors.equalsIgnoreCase("true")) {
            ignoreErrors = true;
        }

        String csvSeparatorOptionVal = getProperties().getProperty(csvSeparatorOption, null);
        if (csvSeparatorOptionVal != null) {
            // A separator of zero or several characters, such as ";;", ends the process with
            // status 1 before any export is parsed.
            if (csvSeparatorOptionVal.length() != 1) {
                System.err.println("The CVS separator must be a single character");
                System.exit(1);
            }
            // Written to the application-wide export settings, so it applies to every CSV export
            // in this run.
            AppContext.getInstance().getGeneralSettings().getExportSettings().setCsvSeparator(csvSeparatorOptionVal);
        }

        // parseExports consumes args2 until it is empty, so on success the list returned below has
        // no elements left.
        exports = parseExports(args2);
        if (exports == null) {
            System.exit(1);
        } else {
            FrontendApplication.startDevMode();
            // Only the global properties are checked here; each job's own options were parsed
            // separately in parseExports. An unknown global option ends the process with status
            // -1.
            if (!validateOptions(getOptions(), getProperties())) {
                System.exit(-1);
            }
        }

        return args2;
    }

    /**
     * Prints help and exits with status 0, so this never returns. The exporter is created up front
     * so printExporterOptions can list the available names and their options.
     */
    protected void printHelp() {
        FrontendApplication.startDevMode();
        final DialogHost exporter = createExporter();

        printHeader();
        System.out.println("              \"" + getExportType() + " name\" [options] \"output file\"");
        System.out.println("              \"" + getExportType() + " name\" [options] \"output file\" ...");
        System.out.println();
        printSnapshotHelp();
        System.out.println("      \"" + getExportType() + " name\" is one of the " + getExportType() + " names listed below ");
        System.out.println("      [options] is a list of options in the format -option=value");
        System.out.println("      \"output file\" is the output file for the export");
        System.out.println();
        System.out.println("Global options:");
        printOptions(getOptions());
        
        System.out.println();

        System.out.println("Available " + getExportType() + " names and options:");
        printExporterOptions(exporter);

        System.exit(0);
    }

    /**
     * Each pass removes a name, then the options parseProperties reads, then an output file. With
     * outputdir=/tmp, the arguments Telemetry -format=csv out.csv give a job for /tmp/out.csv
     * after canonicalization, while an absolute output path ignores outputdir. A missing options
     * or file part returns null, which parseArguments turns into exit status 1.
     */
    protected List<ExportJob> parseExports(LinkedList<String> args) {
        List<ExportJob> exports = new ArrayList<ExportJob>();
        while (args.size() > 0) {
            String viewName = args.removeFirst().trim();

            if (!hasArgument(args)) return null;
            Properties options = parseProperties(args);

            if (!hasArgument(args)) return null;
            String outputFileStr = args.removeFirst().trim();
            File outputFile = new File(outputFileStr);
            if (!outputFile.isAbsolute() && outputDir != null) {
                outputFile = new File(outputDir, outputFileStr);
            }
            try {
                outputFile = outputFile.getCanonicalFile();
            } catch (IOException e) {
                System.err.println("The output file \"" + outputFile + "\" is not a valid path");
                // With ignoreErrors this job is dropped and parsing goes on with the next name;
                // its arguments are already removed, so the list stays aligned on the next triple.
                if (ignoreErrors) {
                    continue;
                } else {
                    System.exit(1);
                }
            }

            exports.add(new ExportJob(viewName, options, outputFile));
        }

        return exports;
    }

    /**
     * Prints the usage line itself, so callers only need to return on false.
     */
    private boolean hasArgument(LinkedList<String> args) {
        if (args.size() == 0) {
            System.err.println("Invalid parameter for export command. Must be: \"view name\" [options] \"export file\"");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Names are compared without regard to case, so OutputDir matches outputdir. Checking stops at
     * the first unknown name, which is reported on standard error.
     */
    protected boolean validateOptions(List<CliOption> validOptions, Properties properties) {
        Enumeration<?> names = properties.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (!isValidOption(validOptions, name)) {
                return false;
            }
        }
        return true;
    }

    private boolean isValidOption(List<CliOption> options, String property) {
        for (CliOption option : options) {
            if (option.getName().equalsIgnoreCase(property)) {
                return true;
            }
        }

        System.err.println("The option \"" + property + "\" is invalid.");
        return false;
    }

    /**
     * Notifies the completion listener if one is set, otherwise exits the process.
     */
    protected final void completeExport() {
        if (completionListener != null) {
            completionListener.onComplete();
        } else {
            System.exit(0);
        }
    }

    public static void setCompletionListener(ExportCommand.CompletionListener completionListener) {
        ExportCommand.completionListener = completionListener;
    }

    public interface CompletionListener {
        public void onComplete();
    }
}
