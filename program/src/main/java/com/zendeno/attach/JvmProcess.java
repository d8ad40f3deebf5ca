/*
 * Describes one local JVM found through the attach API, and loads agents or sets flags in it. The
 * private constructor, reached through create, reads the target's jvmstat monitors once to fill in
 * its Java home, JMX address, bitness, display name and the zendeno.* status counters. Loading
 * agents and setting flags each take one of three routes: VmAttacher when delegated is set, a
 * direct attach from this VM when both VMs report the same bitness, or a helper JVM started from
 * the target's own Java home. That helper runs AgentLoader or HeapDumper and reports back through
 * its output and exit code.
 */
package com.zendeno.attach;

import com.welneria.framework.io.StreamReader;
import com.welneria.framework.util.NativeLibraries;
import com.install4j.api.Util;
import com.install4j.runtime.installer.platform.win32.FolderInfo;
import com.zendeno.install.AppPaths;
import com.zendeno.install.PathUtils;
import com.zendeno.loader.Platform;
import com.zendeno.cli.ControllerApplication;
import com.zendeno.cli.EnableApplication;
import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.jvmstat.monitor.HostIdentifier;
import sun.jvmstat.monitor.Monitor;
import sun.jvmstat.monitor.MonitorException;
import sun.jvmstat.monitor.MonitoredHost;
import sun.jvmstat.monitor.MonitoredVm;
import sun.jvmstat.monitor.VmIdentifier;

public class JvmProcess implements Serializable {
    public static final String UNKNOWN_NAME = "<unknown>";
    /**
     * Run with -Dzendeno.debugJvmStat=true to print every monitor of each inspected VM to stderr
     * during construction.
     */
    private static final boolean DEBUG_JVMSTAT = Boolean.getBoolean("zendeno.debugJvmStat");
    /**
     * Patterns are checked in list order, so both patterns of the first property are tried before
     * those of the second, and the first match wins.
     */
    private static final Collection<Pattern> DISPLAY_PATTERNS = buildPatterns("zendeno.displayName", "visualvm.display.name");

    private static Collection<Pattern> buildPatterns(String... propertyNames) {
        List<Pattern> result = new ArrayList<Pattern>();
        // Each property gets two patterns. The quoted form captures the text inside the quotes,
        // e.g. -Dzendeno.displayName="My App" gives My App. The unquoted form captures up to the
        // next space, e.g. -Dzendeno.displayName=Server -Xmx1g gives Server.
        for (String propertyName : propertyNames) {
            // sometimes properties are followed by a space character
            result.add(Pattern.compile("-D" + propertyName + "=[\"']([^\"']*)[\"']"));
            // The unquoted form needs a trailing space, so an unquoted value at the very end of
            // the argument string does not match.
            result.add(Pattern.compile("-D" + propertyName + "=([^ ]*) "));
        }
        return Collections.unmodifiableCollection(result);
    }
    /**
     * Captures everything after the module name property to the end of the input, spaces included;
     * findDisplayNameInArgs then cuts it back to a path that exists as a file.
     */
    private static final Pattern EXE4J_PATTERN = Pattern.compile("-Dexe4j.moduleName=(.*)");
    /**
     * isFiltered matches these names against the end of the display name, adding .exe on Windows.
     */
    private static final List<String> APP_EXECUTABLES = Arrays.asList("ZendeNo.app", "zendeno", "jpenable", "jphelper",
            "jpdump");
    /**
     * isFiltered looks for these class names anywhere in the display name.
     */
    private static final List<String> MAIN_CLASSES = Arrays.asList("com.zendeno.frontend.FrontendApplication",
            EnableApplication.class.getName(), ControllerApplication.class.getName());
    /**
     * resolveDisplayName strips this prefix from a descriptor display name, so the launched target
     * is shown instead.
     */
    private static final String LAUNCHER_PREFIX = "com.install4j.runtime.launcher.Launcher launch ";
    /**
     * Because this field is transient, a deserialized copy starts undelegated and loads agents by
     * direct attach or through a helper process.
     */
    private transient boolean delegated;
    private String id;
    private String javaHome;
    private String vmInfo;
    private String jmxAddress;
    private boolean loaded;
    private boolean guiConnected;
    private boolean offline;
    private boolean is64Bit;
    private String displayName;
    private String label;

    /**
     * Wraps the constructor's jvmstat and URI failures in IOException, so callers see a single
     * checked type from this step.
     */
    public static JvmProcess create(VirtualMachineDescriptor virtualMachineDescriptor) throws IOException {
        try {
            return new JvmProcess(virtualMachineDescriptor);
        } catch (MonitorException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Stays -1 when the zendeno.port monitor is missing or does not hold a valid integer.
     */
    private int port = -1;
    private String protocol;
    private boolean perfino;

    private JvmProcess(VirtualMachineDescriptor virtualMachineDescriptor) throws MonitorException, URISyntaxException {
        this.id = virtualMachineDescriptor.id();

        // The monitored VM is used only here. Most fields are snapshots taken during construction;
        // jmxAddress may later be filled in by loadJmxAddress.
        MonitoredVm monitoredVm = getMonitoredVm(virtualMachineDescriptor);

        if (DEBUG_JVMSTAT)
            printMonitors(monitoredVm);

        // Null when the target has no local JMX connector running.
        jmxAddress = readMonitor("sun.management.JMXConnectorServer.address", monitoredVm);

        javaHome = readMonitor("java.property.java.home", monitoredVm);
        vmInfo = readMonitor("java.property.java.vm.info", monitoredVm);
        // When the reported home contains a jre subdirectory, that directory is used instead, e.g.
        // /usr/lib/jdk becomes /usr/lib/jdk/jre.
        if (new File(javaHome, "jre").exists()) {
            javaHome = javaHome + File.separator + "jre";
        }
        // readMonitor returns null for a missing monitor and Boolean.parseBoolean(null) is false,
        // so any absent counter leaves its flag false.
        loaded = Boolean.parseBoolean(readMonitor("zendeno.loaded", monitoredVm));
        offline = Boolean.parseBoolean(readMonitor("zendeno.offline", monitoredVm));
        guiConnected = Boolean.parseBoolean(readMonitor("zendeno.guiConnected", monitoredVm));
        protocol = readMonitor("zendeno.protocol", monitoredVm);

        perfino = Boolean.parseBoolean(readMonitor("perfino", monitoredVm));

        try {
            String portString = readMonitor("zendeno.port", monitoredVm);
            if (portString != null)
                port = Integer.parseInt(portString);
        } catch (NumberFormatException ignored) {
        }
        String vmName = readMonitor("java.property.java.vm.name", monitoredVm);
        // For VMs whose name contains this vendor string, bitness comes from an x86_64 marker in
        // the version string. For every other VM, any 64 in the VM name counts, e.g. a name
        // containing 64-Bit gives true.
        if (vmName != null && vmName.contains("JRockit")) {
            String vmVersion = readMonitor("java.property.java.vm.version", monitoredVm);
            is64Bit = vmVersion != null && vmVersion.contains("x86_64");
        } else
            is64Bit = looksLike64Bit(vmName);

        // The label adds the id in brackets, e.g. display name app.jar with id 4711 gives app.jar
        // [4711].
        displayName = resolveDisplayName(virtualMachineDescriptor, monitoredVm);
        label = displayName + " [" + virtualMachineDescriptor.id() + "]";
    }

    public String getId() {
        return id;
    }

    public String getJavaHome() {
        return javaHome;
    }

    public String getJmxAddress() {
        return jmxAddress;
    }

    public boolean isPerfino() {
        return perfino;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isGuiConnected() {
        return guiConnected;
    }

    public boolean isOffline() {
        return offline;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean is64Bit() {
        return is64Bit;
    }

    public boolean isClassSharing() {
        // True when the VM info string mentions sharing, which the VM reports when class data
        // sharing is on.
        return vmInfo != null && vmInfo.contains("sharing");
    }

    /**
     * Whether the JVM is still running (its id is the process id); false for an id that is not one.
     */
    public boolean isAlive() {
        try {
            // ProcessHandle.of returns an empty Optional when no process has that pid, and that
            // case maps to false.
            return ProcessHandle.of(Long.parseLong(id)).map(ProcessHandle::isAlive).orElse(false);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private MonitoredVm getMonitoredVm(VirtualMachineDescriptor virtualMachineDescriptor) throws URISyntaxException,
            MonitorException {
        // A null host string selects the local host, and the identifier //pid names the VM by its
        // id there.
        HostIdentifier hostIdentifier = new HostIdentifier((String) null);
        MonitoredHost monitoredHost = MonitoredHost.getMonitoredHost(hostIdentifier);
        VmIdentifier vmId = new VmIdentifier("//" + virtualMachineDescriptor.id());
        return monitoredHost.getMonitoredVm(vmId);
    }

    private String readMonitor(String monitorName, MonitoredVm monitoredVm) throws MonitorException {
        Monitor monitor = monitoredVm.findByName(monitorName);
        // A missing monitor yields null instead of an exception; the constructor relies on this
        // for every optional value.
        return monitor != null ? monitor.getValue().toString() : null;
    }

    private String resolveDisplayName(VirtualMachineDescriptor virtualMachineDescriptor, MonitoredVm monitoredVm)
            throws MonitorException {
        // Fallback order: a display-name property found in the VM arguments, then the descriptor's
        // trimmed display name, then UNKNOWN_NAME.
        String displayName = findDisplayNameInArgs(monitoredVm);
        if (displayName == null || displayName.length() <= 0)
            displayName = virtualMachineDescriptor.displayName().trim();
        if (displayName.length() == 0)
            displayName = UNKNOWN_NAME;

        // Example: the launcher prefix followed by /opt/app/app.jar becomes /opt/app/app.jar, and
        // if that file exists only app.jar is kept.
        if (displayName.startsWith(LAUNCHER_PREFIX))
            displayName = displayName.substring(LAUNCHER_PREFIX.length());
        File displayNameFile = new File(displayName);
        if (displayNameFile.exists())
            displayName = displayNameFile.getName();

        // File.getName returns an empty string for a root path such as /, so that case also maps
        // to UNKNOWN_NAME.
        if (displayName.length() == 0)
            return UNKNOWN_NAME;
        return displayName;
    }

    private String findDisplayNameInArgs(MonitoredVm monitoredVm) throws MonitorException {
        // When the VM-arguments monitor is missing, no pattern is tried and the method returns
        // null.
        String rtVmArgs = readMonitor("java.rt.vmArgs", monitoredVm);
        if (rtVmArgs != null) {
            for (Pattern displayPattern : DISPLAY_PATTERNS) {
                Matcher matcher = displayPattern.matcher(rtVmArgs);
                if (matcher.find())
                    return matcher.group(1);
            }

            // The captured remainder is cut back from the right at spaces, and the longest prefix
            // that exists as a file is returned. E.g. /opt/my app/run -Xmx1g is tried whole first,
            // then as /opt/my app/run. An empty capture fails its single check and falls through
            // to null.
            Matcher matcher = EXE4J_PATTERN.matcher(rtVmArgs);
            if (matcher.find()) {
                String str = matcher.group(1);
                int i = str.length();
                do {
                    String subStr = str.substring(0, i);
                    if (new File(subStr).exists())
                        return subStr;
                    // Searching from i - 1 skips the space that ended the previous prefix; a
                    // result of -1 means no space is left and ends the loop.
                    i = str.lastIndexOf(' ', i - 1);
                } while (i > -1);
            }
        }

        return null;
    }

    public void loadJmxAddress() throws AttachNotSupportedException, AgentInitializationException, AgentLoadException,
            IOException {
        // Three cases. If an address is already known, nothing changes. If the Java home has no
        // management-agent.jar and the process is not delegated, the VM is asked to start its
        // local management agent. Otherwise the jar is loaded as a Java agent and the connector
        // address is read from the returned agent properties.
        String managementAgent = javaHome + File.separator + "lib" + File.separator + "management-agent.jar";
        if (jmxAddress == null && !delegated && !new File(managementAgent).exists()) {
            // Java 9 and later have no management-agent.jar: the VM starts its management agent on
            // an attach command.
            VirtualMachine vm = VirtualMachine.attach(id);
            try {
                jmxAddress = vm.startLocalManagementAgent();
            } finally {
                // Detach runs even when starting the agent fails, so the attach connection is not
                // left open.
                vm.detach();
            }
        } else if (jmxAddress == null) {
            Properties properties = loadAgent(AgentType.JAVA, managementAgent, "com.sun.management.jmxremote");
            jmxAddress = properties.getProperty("com.sun.management.jmxremote.localConnectorAddress");
        }
    }

    public void attachNativeAgent(int port) throws AgentInitializationException, IOException,
            AgentLoadException, AttachNotSupportedException {
        attachNativeAgentWithOptions(port, "");
    }

    public void attachNativeAgentWithOptions(int port, String agentOptions) throws AgentInitializationException, IOException,
            AgentLoadException, AttachNotSupportedException {
        // The library directory follows the target's bitness, not this VM's.
        File libraryPath = AppPaths.getNativeBinDir(is64Bit);
        String uiLibraryName = getNativeAgentFileName();

        File agentFile = new File(libraryPath, uiLibraryName);

        // The options take the form port=8849,loc=/path/to/library, followed by ,extra when extra
        // options are given.
        String options = buildAgentOptions(agentFile, port, agentOptions);

        loadAgent(AgentType.NATIVE, agentFile.getPath(), options);
    }

    /**
     * The file name of the native agent library on this platform, in the installation's platform
     * directories.
     */
    public static String getNativeAgentFileName() {
        return Platform.detectCurrent().nativeFileName("jprofilerti");
    }

    private String buildAgentOptions(File agentFile, int port, String agentOptions) {
        StringBuilder builder = new StringBuilder();
        builder.append("port=");
        builder.append(port);
        builder.append(",loc=");
        // On Windows the short form of the path is used; if that lookup throws anything, the full
        // path is used instead.
        if (Util.isWindows()) {
            try {
                builder.append(FolderInfo.getShortPathName(agentFile.getPath()));
            } catch (Throwable ignored) {
                builder.append(agentFile.getPath());
            }
        } else {
            builder.append(agentFile.getPath());
        }

        // An empty agentOptions string adds nothing, so attachNativeAgent produces only the port
        // and loc entries.
        if (agentOptions.length() > 0) {
            builder.append(',');
            builder.append(agentOptions);
        }
        return builder.toString();
    }

    public Properties loadAgent(AgentType agentType, String agentFilePath, String options) throws AgentInitializationException,
            IOException, AgentLoadException, AttachNotSupportedException {
        // A helper JVM launched from the target's Java home has the target's bitness, which is why
        // it is used when the bitness of the two VMs differs.
        if (delegated)
            return VmAttacher.attachAgent(this, agentType, agentFilePath, options);
        else if (matchesArch()) {
            return attachDirect(agentType, agentFilePath, options);
        } else {
            return loadAgentInSubprocess(agentType, agentFilePath, options);
        }
    }

    private Properties attachDirect(AgentType agentType, String agentFilePath, String options) throws AgentInitializationException,
            IOException, AgentLoadException, AttachNotSupportedException {
        // NativeLibraries.getDirectory() is added to the library path before attaching; if that
        // fails, the helper process is used instead.
        if (!PathUtils.addToLibraryPath(NativeLibraries.getDirectory())) {
            System.err.println("ERROR: Could not modify java library path");
            return loadAgentInSubprocess(agentType, agentFilePath, options);
        } else {
            // AgentLoader detaches after reading the agent properties.
            return AgentLoader.loadAgent(VirtualMachine.attach(id), agentType, agentFilePath, options);
        }
    }

    private Properties loadAgentInSubprocess(AgentType agentType, String agentFilePath, String options) throws IOException,
            AgentLoadException {
        List<String> arguments = new ArrayList<String>();
        // runHelperProcess puts the pid first, so these become args[1] to args[3] of
        // AgentLoader.main: the agent type text, the file path and the options.
        arguments.add(agentType.toString());
        arguments.add(agentFilePath);
        arguments.add(options);
        ProcessResult result = runHelperProcess(AgentLoader.class, arguments);

        // On success the helper exits with 0 and prints one key=value line per agent property.
        if (result.getExitCode() == 0) {
            Properties properties = new Properties();
            Scanner sc = new Scanner(result.getOutput());
            sc.useDelimiter("\n");
            while (sc.hasNextLine()) {
                String line = sc.nextLine();
                // Splitting at the first = keeps any later = signs in the value, e.g. a=b=c gives
                // key a and value b=c. Empty output yields empty properties.
                String[] split = line.split("=", 2);
                properties.setProperty(split[0], split[1]);
            }
            return properties;
        } else {
            // The helper's stderr, which holds its stack trace, becomes the exception message.
            throw new AgentLoadException(result.getErrorOutput());
        }
    }

    private ProcessResult runHelperProcess(Class<?> mainClass, List<String> arguments) throws IOException {
        List<String> commandAndArguments = new ArrayList<String>();

        // The helper runs on the target's own java binary with this VM's class path, so it has the
        // target's bitness and still finds these classes.
        commandAndArguments.add(javaHome + File.separator + "bin" + File.separator + "java");
        // On Solaris and HP-UX, -d64 selects the launcher's 64-bit data model when the target is
        // 64-bit.
        if ((Util.isSolaris() || Util.isHpux()) && is64Bit())
            commandAndArguments.add("-d64");
        commandAndArguments.add("-classpath");
        commandAndArguments.add(System.getProperty("java.class.path"));
        commandAndArguments.add(mainClass.getName());
        // The pid always comes first, which matches args[0] in AgentLoader.main and is assumed for
        // HeapDumper.
        commandAndArguments.add(id);
        commandAndArguments.addAll(arguments);

        ProcessBuilder processBuilder = new ProcessBuilder(commandAndArguments);
        Map<String, String> env = processBuilder.environment();
        // Any existing library-path variable is removed first, in any letter case, and then
        // replaced by the native bin directory that matches the target's bitness.
        removeEnvKeysIgnoreCase(env, PathUtils.libraryPathEnvVar());
        File sysLibDir = is64Bit ? AppPaths.getNativeBinDir(true) : AppPaths.getNativeBinDir(false);
        env.put(PathUtils.libraryPathEnvVar(), sysLibDir.getPath());

        Process process = processBuilder.start();
        StringBuffer stdout = new StringBuffer();
        StreamReader stdoutReader = new StreamReader(process.getInputStream(), stdout, false);
        stdoutReader.start();
        StringBuffer stderr = new StringBuffer();
        StreamReader stderrReader = new StreamReader(process.getErrorStream(), stderr, false);
        stderrReader.start();
        // Starts at 1, so an interrupted wait is reported as a failure.
        int exitCode = 1;
        try {
            exitCode = process.waitFor();
            // Both streams are drained concurrently, so a full pipe cannot block the child.
            // Joining both readers ensures the buffers hold the complete output before the result
            // is built.
            stdoutReader.join();
            stderrReader.join();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return new ProcessResult(exitCode, stdout.toString(), stderr.toString());
    }

    /**
     * Uses the same three-way routing as loadAgent, with HeapDumper taking the place of
     * AgentLoader on the direct and helper-process routes.
     */
    public void setAgentFlag(String flagName, boolean flagValue) throws IOException, AttachNotSupportedException {
        if (delegated)
            VmAttacher.loadAgent(this, flagName, flagValue);
        else if (matchesArch()) {
            setFlagDirect(flagName, flagValue);
        } else {
            setFlagInSubprocess(flagName, flagValue);
        }
    }

    private void setFlagDirect(String flagName, boolean flagValue) throws IOException,
            AttachNotSupportedException {
        // Passes the newly attached VM, together with the flag name and value, to
        // HeapDumper.dumpHeap.
        HeapDumper.dumpHeap(VirtualMachine.attach(id), flagName, flagValue);
    }

    private void setFlagInSubprocess(String flagName, boolean flagValue) throws IOException,
            AttachNotSupportedException {
        List<String> arguments = new ArrayList<String>();
        // These follow the pid as the helper's second and third arguments, with the value sent as
        // the text true or false.
        arguments.add(flagName);
        arguments.add(Boolean.toString(flagValue));
        ProcessResult result = runHelperProcess(HeapDumper.class, arguments);

        // The helper's stdout is echoed to this process's stdout whether or not it succeeded; a
        // non-zero exit turns its stderr into the exception message.
        System.out.print(result.getOutput());
        if (result.getExitCode() != 0) {
            throw new AttachNotSupportedException(result.getErrorOutput());
        }
    }

    // removes every entry whose name equals the given key, ignoring case
    private void removeEnvKeysIgnoreCase(Map<String, String> env, String key) {
        // Matching keys are collected first and removed afterwards, because removing entries while
        // iterating the key set throws ConcurrentModificationException.
        List<String> toRemove = new ArrayList<String>();
        for (String envKey : env.keySet()) {
            if (envKey.toLowerCase().equals(key.toLowerCase()))
                toRemove.add(envKey);
        }
        for (String toRemoveKey : toRemove) {
            env.remove(toRemoveKey);
        }
    }

    private boolean looksLike64Bit(String str) {
        if (str == null)
            return false;
        // This is only a substring test, so any 64 anywhere in the name counts.
        return str.contains("64");
    }

    @Override
    public String toString() {
        return getLabel();
    }

    private void printMonitors(MonitoredVm monitoredVm) throws MonitorException {
        // The pattern .* matches every monitor name; the raw cast adapts the untyped list.
        for (Monitor m : (List<Monitor>) (List) monitoredVm.findByPattern(".*")) {
            System.err.println(m.getName() + "=" + m.getValue());
        }
    }

    /**
     * Read on each call to loadAgent, setAgentFlag and loadJmxAddress, so a change affects the
     * next call.
     */
    public void setDelegated(boolean delegated) {
        this.delegated = delegated;
    }

    /**
     * Checks if this JVM process is compatible with the Java Runtime
     * underlying the running JVM.
     */
    protected boolean matchesArch() {
        // Judges this VM's bitness from its own java.vm.name with the same test used for the
        // target; a mismatch sends work to the helper process.
        final boolean runtimeIs64Bit = looksLike64Bit(System.getProperty("java.vm.name"));
        return (this.is64Bit == runtimeIs64Bit);
    }

    public boolean isFiltered() {
        // Processes of the profiler's own launchers and main classes are hidden from attach lists,
        // unless zendeno.ignoreAttachFilter is set.
        if (Boolean.getBoolean("zendeno.ignoreAttachFilter"))
            return false;

        // Appending .exe changes only the loop variable, not the list. On Windows, display name
        // jpenable.exe therefore matches the entry jpenable.
        for (String appExecutable : APP_EXECUTABLES) {
            if (Util.isWindows())
                appExecutable += ".exe";
            if (getDisplayName().endsWith(appExecutable))
                return true;
        }

        // A main class name counts anywhere in the display name, so one followed by arguments
        // still matches.
        for (String mainClass : MAIN_CLASSES) {
            if (getDisplayName().contains(mainClass))
                return true;
        }

        return false;
    }

    /**
     * Holds the result of one helper run: its exit code and the complete stdout and stderr text.
     */
    private static class ProcessResult {
        private int exitCode;
        private String output;
        private String errorOutput;

        private ProcessResult(int exitCode, String output, String errorOutput) {
            this.exitCode = exitCode;
            this.output = output;
            this.errorOutput = errorOutput;
        }

        public int getExitCode() {
            return exitCode;
        }

        public String getOutput() {
            return output;
        }

        public String getErrorOutput() {
            return errorOutput;
        }
    }
}
