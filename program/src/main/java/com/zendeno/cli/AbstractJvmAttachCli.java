/*
 * Lets a command-line tool pick one local JVM to attach to. listJvms reads running virtual
 * machines from the attach API and wraps each in a JvmProcess. selectJvm can add JVMs found
 * through a service helper on Windows, then filters the list by profiling state or by a given PID.
 * It either takes the single match or asks the user on the console. With the exit shown here, an
 * empty result, a PID that fails the filter or a cancelled choice ends the process. printLine
 * sends attach output to that console, and initNativeSupport prepares install paths and native
 * libraries before attaching.
 */
package com.zendeno.cli;

import com.welneria.framework.text.TextUtil;
import com.install4j.api.Util;
import com.install4j.api.context.UserCanceledException;
import com.install4j.runtime.installer.helper.ConsoleImpl;
import com.zendeno.attach.JvmProcess;
import com.zendeno.attach.LineOutput;
import com.zendeno.attach.VmAttacher;
import com.zendeno.elevation.ElevationDeniedException;
import com.zendeno.elevation.NoElevationException;
import com.zendeno.install.AppPaths;
import com.zendeno.install.PathUtils;
import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply the command name shown in the sudo hint and, through CommandLineTool, the
 * usage text and the execute step.
 */
public abstract class AbstractJvmAttachCli extends CommandLineTool implements LineOutput {
    /**
     * Each label is put in front of "JVMs" in messages, and its trailing space keeps the text
     * right when ALL's empty label drops out: PROFILED gives "No profiled JVMs found.", ALL gives
     * "No JVMs found.".
     */
    public enum ProfilingFilter {
        PROFILED("profiled "), UNPROFILED("unprofiled "), ALL("");

        private String label;

        ProfilingFilter(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Profiled means isLoaded returns true; ALL accepts every process whatever its state.
         */
        public boolean matches(JvmProcess jvmProcess) {
            boolean alreadyProfiled = jvmProcess.isLoaded();
            return (this == PROFILED && alreadyProfiled) ||
                    (this == UNPROFILED && !alreadyProfiled) ||
                    this == ALL;
        }
    }

    /**
     * Read once when the class loads; when set, per-JVM details and exception stack traces are
     * printed to standard output.
     */
    protected final static boolean debug = Boolean.getBoolean("zendeno.debugAttach");
    protected ConsoleImpl console = ConsoleImpl.getInstance();

    protected abstract String getCommandName();

    /**
     * Returning true keeps parseArguments from printing usage when the tool is started with no
     * arguments.
     */
    @Override
    protected boolean allowsEmptyArgs() {
        return true;
    }

    @Override
    public void printLine(String line) {
        console.println(line);
    }

    /**
     * The result is the chosen process; requiredPID narrows the list to one id, and null means any
     * JVM that passes the filter and is not marked as filtered.
     */
    protected JvmProcess selectJvm(ProfilingFilter filter, Integer requiredPID) throws UserCanceledException {
        List<JvmProcess> jvmProcessCandidates = listJvms();

        // Searching for services is only offered when no PID was given and the platform is Windows
        // XP or later; any JVMs found are appended to the local list.
        if (requiredPID == null && Util.isAtLeastWindowsXP()) {
            if (console.askYesNo("Do you want to search for JVMs running as service?", false)) {
                try {
                    jvmProcessCandidates.addAll(VmAttacher.listVirtualMachines());
                } catch (NoElevationException ignored) {
                } catch (ElevationDeniedException elevationFailedException) {
                    console.println("Error connecting to service helper. You would have to run this tool as Administrator.");
                } catch (IOException ex) {
                    console.println("Error connecting to service helper");
                    if (debug) {
                        console.println("Exception: ");
                        ex.printStackTrace(System.out);
                    }
                }
            }
        }

        // The two lists are kept in step, so index i of the labels belongs to index i of the
        // processes, and the index that askOption returns picks the process.
        List<JvmProcess> selectableJvmIds = new ArrayList<JvmProcess>();
        List<String> selectableJvmLabels = new ArrayList<String>();
        for (JvmProcess jvmProcess : jvmProcessCandidates) {
            if (matchesFilter(jvmProcess, filter, requiredPID)) {
                selectableJvmIds.add(jvmProcess);
                // Labels are wrapped at 70 columns so that long command lines fit the console
                // menu.
                selectableJvmLabels.add(TextUtil.wrap(jvmProcess.getLabel(), 70));
            }
        }

        int selectableJvmCount = selectableJvmLabels.size();

        if (selectableJvmCount == 0) {
            if (requiredPID == null) {
                console.println("No " + filter.getLabel() + "JVMs found.");
            } else {
                console.println("No JVM with PID " + requiredPID + " found that is running as the same user.");
            }
            // Outside Windows the user also gets a hint to rerun the tool as the target JVM's user
            // through sudo.
            if (!Util.isWindows()) {
                console.println();
                console.println("If the target JVM is running as a different user, restart as ");
                console.println("    sudo -u [user] " + getCommandName());
            }
            exit();
            return null; // keep compiler happy
        } else if (selectableJvmCount == 1) {
            console.println("Connecting to " + selectableJvmLabels.get(0) + " ...");
            return selectableJvmIds.get(0);
        } else {
            // askOption returns -1 when nothing was chosen; any other value indexes
            // selectableJvmIds.
            int option = console.askOption("Select a JVM:", selectableJvmLabels.toArray(new String[selectableJvmCount]), null, -1, true, true);
            if (option == -1) {
                console.println("No JVM selected.");
                exit();
            }
            return selectableJvmIds.get(option);
        }
    }

    /**
     * Without a PID, a process must pass the filter and must not be marked as filtered. With a
     * PID, ids are compared as strings and the filtered mark is not checked. A process with the
     * right PID that fails the filter ends the tool: PID 1234 under PROFILED, not loaded, prints
     * "The JVM with PID 1234 is not profiled.", and trim removes the label's trailing space. Any
     * other PID returns false.
     */
    private boolean matchesFilter(JvmProcess jvmProcess, ProfilingFilter filter, Integer requiredPID) {
        if (requiredPID == null) {
            return filter.matches(jvmProcess) && !jvmProcess.isFiltered();
        }

        if (jvmProcess.getId().equals(requiredPID.toString())) {
            if (filter.matches(jvmProcess)) {
                return true;
            }

            console.println("The JVM with PID " + requiredPID + " is not " + filter.getLabel().trim() + ".");
            exit();
        }
        return false;
    }

    /**
     * Descriptors with an id already seen are skipped, so the first descriptor for an id wins. A
     * JVM whose JvmProcess.create throws IOException is dropped from the list, and its stack trace
     * is printed only in debug mode.
     */
    private List<JvmProcess> listJvms() {
        List<VirtualMachineDescriptor> jvmDescriptors = VirtualMachine.list();
        List<JvmProcess> jvmProcesses = new ArrayList<JvmProcess>();
        Set<String> consideredIds = new HashSet<String>();
        for (VirtualMachineDescriptor vmd : jvmDescriptors) {
            String id = vmd.id();
            if (consideredIds.contains(id)) {
                if (debug) {
                    console.println("Skip " + id + " because it was already processed");
                }
                continue;
            }
            consideredIds.add(id);
            if (debug) {
                console.println("Checking " + id + " " + vmd.displayName());
            }
            try {
                JvmProcess candidate = JvmProcess.create(vmd);
                if (debug) {
                    console.println("Profiled: " + candidate.isLoaded());
                    console.println("Offline: " + candidate.isOffline());
                    console.println("Connected: " + candidate.isGuiConnected());
                    console.println("Port: " + candidate.getPort());
                }
                jvmProcesses.add(candidate);
            } catch (IOException e1) {
                if (debug) {
                    console.println("Exception: ");
                    e1.printStackTrace(System.out);
                }
            }
        }
        return jvmProcesses;
    }

    /**
     * fail ends the process with status 1 after the stack trace; exit ends it with status 0, which
     * selectJvm relies on to stop after its messages.
     */
    protected void fail(Exception ex) {
        ex.printStackTrace();
        System.exit(1);
    }

    protected void exit() {
        System.exit(0);
    }

    /**
     * An installation error is printed to standard error as title and message and is not rethrown,
     * so the caller carries on afterwards; msvcr71 is only tried on 32-bit Windows.
     */
    protected void initNativeSupport() {
        try {
            AppPaths.initialize();
            if (Util.isWindows() && !PathUtils.is64BitPlatform()) {
                try {
                    System.loadLibrary("msvcr71");
                } catch (Throwable t) {
                    // a failed load is ignored
                }
            }
        } catch (AppPaths.InstallationException ex) {
            System.err.println(ex.getTitle());
            System.err.println(ex.getMessage());
        }
    }
}
