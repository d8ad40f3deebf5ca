/*
 * Drives an interactive text menu that invokes operations on one MBean over an
 * MBeanServerConnection. runMenu builds an instance and loops until the user picks quit. dispatch
 * routes each choice to a handler, which prompts for input, builds InvocationParams and calls
 * invokeMBean. The instance keeps the last recording and probe selections, trigger groups,
 * bookmark text and snapshot name, so later prompts offer earlier answers as defaults. MBean-side
 * errors are printed and the loop continues, while a missing MBean or a cancelled prompt ends the
 * menu with an exception.
 */
package com.zendeno.attach.jmx;

import com.install4j.api.context.UserCanceledException;
import com.install4j.runtime.installer.helper.ConsoleImpl;
import com.zendeno.agent.ProbeType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;

public class ManagementConsole {
    public static void runMenu(ObjectInstance mbean, MBeanServerConnection connection) throws UserCanceledException, IOException {
        new ManagementConsole(mbean, connection).mainLoop();
    }

    private ObjectInstance mbean;
    private MBeanServerConnection connection;
    private ConsoleImpl console = ConsoleImpl.getInstance();

    /**
     * Previous answers, offered as defaults the next time the same prompt appears.
     */
    private int[] lastRecordingSelection = new int[0];
    private int[] lastProbeSelection = new int[0];
    private String triggerGroups = "";
    private String bookmarkDescription = "My bookmark";
    private String snapshotName = "snapshot_0.jps";

    private ManagementConsole(ObjectInstance mbean, MBeanServerConnection connection) {
        this.mbean = mbean;
        this.connection = connection;
    }

    private void mainLoop() throws UserCanceledException, IOException {
        while (true) {
            Operation operation = Operation.fromIndex(console.askOption("Please select an operation:\n", Operation.labels(), null, -1, false, true));
            try {
                // dispatch returns true only for QUIT, which is the sole normal way out of this
                // loop.
                if (dispatch(operation))
                    break;
            } catch (InstanceNotFoundException e) {
                // A missing MBean ends the menu as IOException. The other three cases report the
                // problem and let the user pick again.
                throw new IOException(e);
            } catch (ReflectionException e) {
                console.println("ERROR: The ZendeNo MBean has an incompatible interface");
                console.println("The error message is: " + e.getMessage());
                console.println("The operation could not be executed.\n");
            } catch (MBeanException e) {
                printError(e);
            } catch (RuntimeMBeanException e) {
                printError(e);
            }
        }
    }

    // reports the message of the root cause
    private void printError(Throwable e) {
        // Walks to the innermost cause. For example, a RuntimeMBeanException wrapping an
        // IllegalArgumentException prints only the IllegalArgumentException's message.
        Throwable lastThrowable = e;
        while (lastThrowable.getCause() != null) {
            lastThrowable = lastThrowable.getCause();
        }
        console.println("ERROR: " + lastThrowable.getMessage() + "\n");
    }

    private boolean dispatch(Operation operation) throws UserCanceledException, InstanceNotFoundException, IOException, ReflectionException, MBeanException {
        switch (operation) {
            case START_RECORDING:
                setRecording(true);
                break;
            case STOP_RECORDING:
                setRecording(false);
                break;
            case ENABLE_TRIGGERS:
                setTriggers(true);
                break;
            case DISABLE_TRIGGERS:
                setTriggers(false);
                break;
            case HEAP_DUMP:
                requestHeapDump();
                break;
            case THREAD_DUMP:
                requestThreadDump();
                break;
            case BOOKMARK:
                addBookmark();
                break;
            case SAVE_SNAPSHOT:
                saveSnapshot();
                break;
            case QUIT:
                return true;
            default:
                throw new RuntimeException("Unhandled operation " + operation);
        }

        return false;
    }

    private void invokeMBean(String operationName, InvocationParams params) throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {
        // Every handler funnels through here; params supplies the argument values and their
        // signature as parallel arrays for the named operation.
        connection.invoke(mbean.getObjectName(), operationName, params.getParams(), params.getSignature());
    }

    private void setRecording(boolean start) throws UserCanceledException, InstanceNotFoundException, IOException, ReflectionException, MBeanException {
        // A null result skips the whole operation and leaves the stored selection unchanged.
        int[] selectedRecordingIndices = console.askMultipleSelection((start ? "Start" : "Stop") + " recording of:\n", RecordingType.labels(), null, lastRecordingSelection, true);
        if (selectedRecordingIndices != null) {
            List<String> probeNameSelection = new ArrayList<String>();
            List<String> enableLeakTrackingClassNames = new ArrayList<String>();
            // Probe choices and leak-tracking answers are collected before any MBean call, so all
            // prompting happens before the first invocation.
            for (int recordingIndex : selectedRecordingIndices) {
                if (RecordingType.fromIndex(recordingIndex) == RecordingType.PROBES) {
                    selectProbes(probeNameSelection);
                    if (start)
                        askJdbcLeakTracking(probeNameSelection, enableLeakTrackingClassNames);
                }
            }

            for (int recordingIndex : selectedRecordingIndices) {
                RecordingType type = RecordingType.fromIndex(recordingIndex);
                // For PROBES, the same params object is reused. Slot 0 is overwritten with each
                // probe class name and, when starting, slot 1 with whether that probe was chosen
                // for leak tracking, then one call is made per probe. For example, starting with
                // JDBC plus one other probe and accepting leak tracking makes two
                // startProbeRecording calls: JDBC with true in slot 1, the other with false. An
                // empty probe list makes no PROBES call.
                InvocationParams params = type.createInvocationParams(start);
                if (type == RecordingType.PROBES) {
                    for (String probeName : probeNameSelection) {
                        params.getParams()[0] = probeName;
                        if (start)
                            params.getParams()[1] = enableLeakTrackingClassNames.contains(probeName);
                        invokeMBean(type.startStopName(start), params);
                    }
                } else {
                    invokeMBean(type.startStopName(start), params);
                }
            }
            // Reached only when every call succeeded; an MBean error thrown above leaves
            // lastRecordingSelection as it was.
            printSuccess();
            lastRecordingSelection = selectedRecordingIndices;
        }
    }

    private void selectProbes(List<String> probeNameSelection) throws UserCanceledException {
        int[] selectedProbeIndices = console.askMultipleSelection("Select probes:\n", probeNames(), null, lastProbeSelection, true);
        if (selectedProbeIndices != null) {
            for (int probeIndex : selectedProbeIndices) {
                // Indices are positions in ProbeType.values(), the same order probeNames() lists
                // labels in, so the two must stay aligned.
                probeNameSelection.add(ProbeType.values()[probeIndex].getClassName());
            }
            lastProbeSelection = selectedProbeIndices;
        }
    }

    private String[] probeNames() {
        List<String> l = new ArrayList<String>();
        for (ProbeType probeType : ProbeType.values()) {
            l.add(probeType.getLabel());
        }
        return l.toArray(new String[l.size()]);
    }

    private void askJdbcLeakTracking(List<String> probeNameSelection, List<String> enableLeakTrackingClassNames) throws UserCanceledException {
        for (String probeName : probeNameSelection) {
            // Only the JDBC probe triggers the question; an answer of 0 (Yes) adds its class name
            // to the leak-tracking list.
            if (probeName.equals(ProbeType.JDBC.getClassName())) {
                if (console.askOption("Start JDBC connection leak tracking?", new String[] {
                        "Yes",
                        "No"
                }, new String[] {
                        "y",
                        "n"
                }, 0, false, false) == 0) {
                    enableLeakTrackingClassNames.add(probeName);
                }
            }
        }
    }

    private void printSuccess() {
        console.println("Operation successful.\n");
    }

    private void setTriggers(boolean start) throws UserCanceledException, InstanceNotFoundException, IOException, ReflectionException, MBeanException {
        TriggerScope scope = TriggerScope.fromIndex(console.askOption((start ? "Enable" : "Disable") + " the following triggers:\n", TriggerScope.labels(), null, -1, true, true));
        // A null scope skips the operation without printing success.
        if (scope != null) {
            InvocationParams params = scope.createInvocationParams(start);
            String operationName = scope.getOperationName();
            switch (scope) {
                case ALL:
                    invokeMBean(operationName, params);
                    break;
                case GROUPS:
                    String groupsString = console.askString("Please enter the trigger group ID, separated by commas:", triggerGroups);
                    // Each comma-separated ID is trimmed and sent in its own call, added to the
                    // base params through withParam. For example, "a, b" makes two calls, with "a"
                    // and then "b". The entered text becomes the next default only after all calls
                    // succeed.
                    String[] groupArr = groupsString.split(",");
                    if (groupArr.length > 0) {
                        for (String groupId : groupArr) {
                            invokeMBean(operationName, params.withParam(groupId.trim(), String.class.getName()));
                        }
                        triggerGroups = groupsString;
                    }
                    break;
            }
            printSuccess();
        }
    }

    private void requestHeapDump() throws InstanceNotFoundException, IOException, ReflectionException, MBeanException {
        invokeMBean("triggerHeapDump", InvocationParams.EMPTY);
        printSuccess();
    }

    private void requestThreadDump() throws InstanceNotFoundException, IOException, ReflectionException, MBeanException {
        invokeMBean("triggerThreadDump", InvocationParams.EMPTY);
        printSuccess();
    }

    private void addBookmark() throws UserCanceledException, InstanceNotFoundException, IOException, ReflectionException, MBeanException {
        // The text is stored before the call, so it becomes the next default even if the MBean
        // call fails.
        bookmarkDescription = console.askString("Please enter the description for the bookmark:", bookmarkDescription);
        invokeMBean("addBookmark", new InvocationParams(bookmarkDescription));
        printSuccess();
    }

    private void saveSnapshot() throws UserCanceledException, InstanceNotFoundException, IOException, ReflectionException, MBeanException {
        // propose the previous file name with its number incremented
        Matcher matcher = Pattern.compile("_(\\d+)").matcher(snapshotName);
        String newSnapshotName;
        // For example, snapshot_0.jps becomes snapshot_1.jps. Only the first underscore-and-digits
        // group changes, and a name without one is proposed unchanged. Digits beyond int range
        // make parseInt throw NumberFormatException.
        if (matcher.find()) {
            newSnapshotName = matcher.replaceFirst("_" + (Integer.parseInt(matcher.group(1)) + 1));
        } else {
            newSnapshotName = snapshotName;
        }

        String fileName = console.askString("Please enter the file name for the snapshot:", newSnapshotName);
        // The check ignores case, so report.JPS is kept as typed while report gets .jps appended.
        if (!fileName.toLowerCase().endsWith(".jps")) {
            fileName += ".jps";
        }
        invokeMBean("saveSnapshot", new InvocationParams(fileName));
        // Stored only after the MBean call returns, so after a failed save the next proposal is
        // still derived from the last successful name.
        snapshotName = fileName;
        printSuccess();
    }

}
