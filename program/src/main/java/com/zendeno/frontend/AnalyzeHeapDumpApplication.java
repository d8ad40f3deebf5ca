/*
 * Command-line heap snapshot analyzer. parseArguments collects the snapshot files from the
 * positional arguments before run reads them. run builds one AnalysisOptions from the reference
 * options and opens each file in turn with a text progress listener. It waits for each analysis
 * before moving to the next file. A SnapshotException is printed and that file is skipped, and the
 * process ends with status 0 once the list is done.
 */
package com.zendeno.frontend;

import com.welneria.framework.util.SystemInfo;
import com.zendeno.agent.util.FileUtil;
import com.zendeno.cli.CliOption;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.task.progress.ProgressEvent;
import com.zendeno.core.task.progress.ProgressListener;
import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.snapshot.Snapshot;
import com.zendeno.core.snapshot.SnapshotException;
import com.zendeno.session.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AnalyzeHeapDumpApplication extends DeobfuscatingCommand {

    /**
     * Option keys looked up in getProperties(). Each one only changes AnalysisOptions when it is
     * present on the command line.
     */
    private static final String removeUnreferencedOption = "removeunreferenced";
    private static final String retainSoftOption         = "retainsoft";
    private static final String retainWeakOption         = "retainweak";
    private static final String retainPhantomOption      = "retainphantom";
    private static final String retainFinalizerOption    = "retainfinalizer";
    private static final String retainedOption           = "retained";

    /**
     * Filled by parseArguments, where each positional argument may expand to several files. run
     * analyzes them in this order.
     */
    private List<File> snapshotFiles = new ArrayList<>();

    public AnalyzeHeapDumpApplication() {
        getOptions().add(new CliOption(removeUnreferencedOption, "true|false", "If unreferenced or weakly referenced objects should be removed."));
        getOptions().add(new CliOption(retainedOption, "true|false", "Calculate retained sizes (biggest objects). removeunreferenced will be set to true."));

        getOptions().add(new CliOption(retainSoftOption, "true|false", "If unreferenced objects are removed, specifies if soft references should be retained."));
        getOptions().add(new CliOption(retainWeakOption, "true|false", "If unreferenced objects are removed, specifies if weak references should be retained."));
        getOptions().add(new CliOption(retainPhantomOption, "true|false", "If unreferenced objects are removed, specifies if phantom references should be retained."));
        getOptions().add(new CliOption(retainFinalizerOption, "true|false", "If unreferenced objects are removed, specifies if finalizer references should be retained."));
    }

    @Override
    protected void run() {
        FrontendApplication.startNormal();
        SystemInfo.logEnvironment();
        // Built once and reused for every snapshot file, so all files are analyzed with the same
        // settings.
        AnalysisOptions options = applyDeobfuscationOptions();
        for(File snapshotFile : snapshotFiles) {
            System.out.println("Analyzing " + snapshotFile);
            FileUtil.verifyFile(snapshotFile);
            try {
                // Draws one line per progress type. When the type changes, it prints the label (if
                // new) and the type name, then stars for the percentage, one star per two percent,
                // so a full bar is 50 stars.
                ProgressListener listener = new ProgressListener() {
                    int count = 0;
                    ProgressType lastType = null;
                    boolean inProgress = false;
                    String lastLabel = null;
                    @Override
                    public void onProgress(ProgressEvent pe) {
                        // On a type change, the previous bar is padded to 50 stars and ended with
                        // a newline. For example, if it stopped at count 30, 20 more stars are
                        // printed.
                        if(pe.getType() != lastType) {
                            if(lastType != null) {
                                // Padding only happens when at least one star was printed. An
                                // indeterminate phase or a bar still at zero just gets the
                                // newline.
                                if(count > 0) {
                                    for(int i = count; i < 50; i++) {
                                        System.out.print("*");
                                    }
                                }
                                System.out.println();
                            }
                            count = 0;
                            lastType = pe.getType();
                            // A label is printed only when it differs from the last printed one,
                            // so consecutive phases that share a label show it once.
                            if(pe.getLabel() != null && !pe.getLabel().equals(lastLabel)) {
                                lastLabel = pe.getLabel();
                                System.out.println(lastLabel);
                            }
                            System.out.print(lastType.getName() + " ");
                            // A value of -1 marks a phase without a percentage. Only its type name
                            // is shown and no stars are drawn for it.
                            inProgress = pe.getValue() != -1;
                            if(inProgress) {
                                System.out.println();
                            }
                            System.out.flush();
                        }
                        if(inProgress) {
                            // Starting at count prints only the new stars. For example, value 37
                            // gives 37/2 = 18 stars, then value 60 adds stars 18 to 29 (12 more)
                            // and sets count to 30.
                            for(int i = count; i < pe.getValue() / 2; i++) {
                                System.out.print("*");
                            }
                            count = pe.getValue() / 2;
                            System.out.flush();
                        }
                    }
                };
                Snapshot snapshot = Snapshot.open(
                        snapshotFile,
                        4,
                        options,
                        true,
                        getObfuscator(),
                        getMappingFile(),
                        AppContext.getInstance().getGeneralSettings().getDefaultSession(),
                        listener);
                // Blocking here keeps the files sequential and makes "Done." appear after the last
                // progress line of this file.
                snapshot.await();
                System.out.println();
                System.out.println("Done.");
            } catch (SnapshotException e) {
                e.printStackTrace();
            }
        }
        System.exit(0);
    }

    /**
     * An option counts as true only when its value is "true" in any letter case; any other value
     * sets it to false. The retained and removeunreferenced options are linked, and retained is
     * read last, so it wins. For example, "-removeunreferenced=false -retained=true" ends with
     * both set to true.
     */
    private AnalysisOptions applyDeobfuscationOptions() {
        AnalysisOptions options = new AnalysisOptions();
        String retainSoftStr = getProperties().getProperty(retainSoftOption, null);
        if(retainSoftStr != null) {
            options.setRetainSoft(retainSoftStr.equalsIgnoreCase("true"));
        }
        String retainWeakStr = getProperties().getProperty(retainWeakOption, null);
        if(retainWeakStr != null) {
            options.setRetainWeak(retainWeakStr.equalsIgnoreCase("true"));
        }
        String retainPhantomStr = getProperties().getProperty(retainPhantomOption, null);
        if(retainPhantomStr != null) {
            options.setRetainPhantom(retainPhantomStr.equalsIgnoreCase("true"));
        }
        String retainFinalizerStr = getProperties().getProperty(retainFinalizerOption, null);
        if(retainFinalizerStr != null) {
            options.setRetainFinalizer(retainFinalizerStr.equalsIgnoreCase("true"));
        }
        String removeUnreferencedStr = getProperties().getProperty(removeUnreferencedOption, null);
        if(removeUnreferencedStr != null) {
            boolean value = removeUnreferencedStr.equalsIgnoreCase("true");
            options.setRemoveUnreferenced(value);
            // Retained sizes need unreferenced objects removed, so turning removal off also turns
            // retained off.
            if(!value) {
                options.setRetained(false);
            }
        }
        String retainedStr = getProperties().getProperty(retainedOption, null);
        if(retainedStr != null) {
            boolean value = retainedStr.equalsIgnoreCase("true");
            options.setRetained(value);
            if(value) {
                // The reverse link: asking for retained sizes forces removal of unreferenced
                // objects.
                options.setRemoveUnreferenced(true);
            }
        }
        return options;
    }

    @Override
    protected void printHelp() {
        System.out.println("Usage: jpanalyze [options] \"snapshot file\" [\"snapshot file\" ...]");
        System.out.println();
        printSnapshotHelp();
        System.out.println("      [options] is a list of options in the format -option=value");
        System.out.println();
        System.out.println("Options:");
        printOptions(getOptions());
        System.out.println();
        System.exit(0);
    }


    @Override
    protected void parseArgument(LinkedList<String> arguments) {
        // all remaining arguments are handled in parseArguments
    }

    @Override
    protected LinkedList<String> parseArguments(String[] args) throws IOException {
        // The base class returns the arguments left after option parsing. Each one is expanded
        // into zero or more snapshot files, and an empty total exits with status 1 before run is
        // reached.
        LinkedList<String> arguments = super.parseArguments(args);
        for(String arg : arguments) {
            snapshotFiles.addAll(expandSnapshotFiles(arg));
        }
        if (snapshotFiles.isEmpty()) {
            System.err.println("Please specify a snapshot file.");
            System.exit(1);
        }
        return arguments;
    }

    public static void main(String[] args) {
        runCommand(new AnalyzeHeapDumpApplication(), args);
    }

}
