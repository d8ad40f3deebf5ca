/*
 * Describes one local JVM using the jvmstat performance counters it publishes, and carries out
 * attach operations on it. The constructor reads every fact once: the Java home, the JMX address,
 * the flags and port published by the loaded agent, the bitness and a display name. loadAgent and
 * saveHeapDump each pick one of three routes. They use ElevatedAttach when elevated is set. They
 * attach from this process when both JVMs have the same bitness. Otherwise they run AgentLoader or
 * HeapDumper in a child started with the target's own java binary, which reports back through its
 * exit code and its output streams.
 */
package com.zendeno.attach;

import com.welneria.framework.io.StreamReader;
import com.welneria.framework.util.NativeLibraries;
import com.install4j.api.Util;
import com.install4j.runtime.installer.platform.win32.FolderInfo;
import com.zendeno.cli.ControllerApplication;
import com.zendeno.cli.EnableApplication;
import com.zendeno.loader.AgentPaths;
import com.zendeno.loader.Platform2;
import com.zendeno.loader.Platform;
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

public class JvmInfo implements Serializable {
    /**
     * Used when no usable name is found, both before and after the launcher prefix and the file
     * path are stripped.
     */
    public static final String UNKNOWN_NAME = "<unknown>";

    /**
     * Read once, when the class is initialized. When it is true, the constructor prints every
     * counter to standard error.
     */
    private static final boolean DEBUG_JVMSTAT = Boolean.getBoolean("zendeno.debugJvmStat");

    /**
     * Builds two patterns for each key, in key order: a quoted form such as -Dkey="My App" that
     * captures the text up to the next quote, and an unquoted form that captures the text up to
     * the next space. Because of this, "-Dzendeno.displayName=MyApp -Xmx1g" yields "MyApp", but an
     * unquoted value at the very end, with no space after it, is not matched.
     */
    private static Collection<Pattern> compilePatterns(String... keys) {
        List<Pattern> result = new ArrayList<Pattern>();
        for (String key : keys) {
            result.add(Pattern.compile("-D" + key + "=[\"']([^\"']*)[\"']"));
            result.add(Pattern.compile("-D" + key + "=([^ ]*) "));
        }
        return Collections.unmodifiableCollection(result);
    }

    /**
     * findVmArgsName tries these in order and takes the first match, so zendeno.displayName wins
     * over visualvm.display.name.
     */
    private static final Collection<Pattern> DISPLAY_NAME_PATTERNS = compilePatterns("zendeno.displayName", "visualvm.display.name");
    /**
     * The greedy group captures everything after the equals sign up to the end of the line,
     * including any later arguments. findVmArgsName then cuts this back to an existing file.
     */
    private static final Pattern EXE4J_MODULE_PATTERN = Pattern.compile("-Dexe4j.moduleName=(.*)");

    /**
     * isAttachFiltered compares these as suffixes of the name, with ".exe" appended on Windows.
     */
    private static final List<String> ATTACH_PROCESS_NAMES = Arrays.asList("ZendeNo.app", "zendeno", "jpenable", "jphelper", "jpdump");
    /**
     * isAttachFiltered compares these as substrings of the name.
     */
    private static final List<String> ATTACH_MAIN_CLASSES = Arrays.asList("com.zendeno.frontend.FrontendApplication", EnableApplication.class.getName(), ControllerApplication.class.getName());

    /**
     * The trailing space is part of the prefix, so stripping it leaves exactly the text after
     * "launch ".
     */
    private static final String LAUNCHER_PREFIX = "com.install4j.runtime.launcher.Launcher launch ";

    /**
     * Wraps the jvmstat and URI exceptions in IOException, so callers have to handle only one
     * checked type.
     */
    public static JvmInfo create(VirtualMachineDescriptor vmd) throws IOException {
        try {
            return new JvmInfo(vmd);
        } catch (MonitorException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Transient, so a deserialized instance starts with false. When it is set, loadAgent and
     * saveHeapDump go through ElevatedAttach.
     */
    private transient boolean elevated;

    private String id;
    private String javaHome;
    private String vmInfo;
    private String jmxAddress;
    private boolean loaded;
    private boolean guiConnected;
    private boolean offline;
    /**
     * Stays -1 when the zendeno.port counter is missing or not an integer.
     */
    private int port = -1;

    private boolean is64Bit;
    private String protocol;

    private String name;

    private String displayId;

    private boolean perfino;

    private JvmInfo(VirtualMachineDescriptor virtualMachine) throws MonitorException, URISyntaxException {
        id = virtualMachine.id();
        MonitoredVm vm = getMonitoredVm(virtualMachine);
        if (DEBUG_JVMSTAT) {
            printMonitors(vm);
        }
        jmxAddress = readMonitor("sun.management.JMXConnectorServer.address", vm);
        javaHome = readMonitor("java.property.java.home", vm);
        vmInfo = readMonitor("java.property.java.vm.info", vm);
        // When javaHome has a jre subdirectory, that subdirectory is used instead. This changes
        // where ensureJmxAddress looks for lib/management-agent.jar and which bin/java binary
        // runChildProcess starts.
        if (new File(javaHome, "jre").exists()) javaHome += File.separator + "jre";
        // A missing counter reads as null, and Boolean.parseBoolean(null) is false, so each
        // missing flag counts as unset.
        loaded = Boolean.parseBoolean(readMonitor("zendeno.loaded", vm));
        offline = Boolean.parseBoolean(readMonitor("zendeno.offline", vm));
        guiConnected = Boolean.parseBoolean(readMonitor("zendeno.guiConnected", vm));
        protocol = readMonitor("zendeno.protocol", vm);
        perfino = Boolean.parseBoolean(readMonitor("perfino", vm));
        try {
            String portString = readMonitor("zendeno.port", vm);
            if (portString != null) {
                port = Integer.parseInt(portString);
            }
        } catch (NumberFormatException ignored) {
        }
        String vmName = readMonitor("java.property.java.vm.name", vm);
        // For JRockit, the bitness comes from the version string containing "x86_64". For any
        // other VM it comes from the VM name containing "64", as in "64-Bit Server VM".
        if (vmName != null && vmName.contains("JRockit")) {
            String jvmVersion = readMonitor("java.property.java.vm.version", vm);
            is64Bit = jvmVersion != null && jvmVersion.contains("x86_64");
        } else {
            is64Bit = is64BitJvm(vmName);
        }
        name = resolveName(virtualMachine, vm);
        // For example, the name "MyApp" and the id "1234" give "MyApp [1234]".
        displayId = name + " [" + virtualMachine.id() + ']';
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

    public String getDisplayId() {
        return displayId;
    }

    public String getName() {
        return name;
    }

    public boolean is64Bit() {
        return is64Bit;
    }

    /**
     * True when java.vm.info mentions sharing, as in "mixed mode, sharing". False when that
     * counter is missing.
     */
    public boolean isCdsSharing() {
        if (vmInfo == null) return false;
        return vmInfo.contains("sharing");
    }

    private MonitoredVm getMonitoredVm(VirtualMachineDescriptor virtualMachine)
            throws URISyntaxException, MonitorException {
        // A null host identifier selects the local host, so only JVMs on this machine can be
        // monitored.
        HostIdentifier hostId = new HostIdentifier((String) null);
        MonitoredHost host = MonitoredHost.getMonitoredHost(hostId);
        return host.getMonitoredVm(new VmIdentifier("//" + virtualMachine.id()));
    }

    /**
     * Returns the counter's value as a string, or null when the JVM does not publish that counter.
     */
    private String readMonitor(String monitorName, MonitoredVm vm) throws MonitorException {
        Monitor monitor = vm.findByName(monitorName);
        if (monitor != null) {
            Object monitorValue = monitor.getValue();
            return monitorValue.toString();
        } else {
            return null;
        }
    }

    /**
     * Tries, in order, a name from the VM arguments, then the descriptor's trimmed display name,
     * then "<unknown>". It then strips the launcher prefix and, when the result names an existing
     * file, keeps only the file name, so "/opt/app/tool.jar" becomes "tool.jar". The second empty
     * check covers a name that consisted only of the prefix.
     */
    private String resolveName(VirtualMachineDescriptor virtualMachine, MonitoredVm vm) throws MonitorException {
        String name = findVmArgsName(vm);
        String displayName;
        if (name != null && name.length() > 0) {
            displayName = name;
        } else {
            displayName = virtualMachine.displayName().trim();
        }
        if (displayName.length() == 0) {
            displayName = UNKNOWN_NAME;
        }
        if (displayName.startsWith(LAUNCHER_PREFIX)) {
            displayName = displayName.substring(LAUNCHER_PREFIX.length());
        }
        File file = new File(displayName);
        if (file.exists()) {
            displayName = file.getName();
        }
        if (displayName.length() == 0) {
            displayName = UNKNOWN_NAME;
        }
        return displayName;
    }

    private String findVmArgsName(MonitoredVm vm) throws MonitorException {
        // Reads the full JVM argument string. A display-name property is preferred, and the module
        // path is the fallback.
        String vmArgs = readMonitor("java.rt.vmArgs", vm);
        if (vmArgs != null) {
            for (Pattern pattern : DISPLAY_NAME_PATTERNS) {
                Matcher matcher = pattern.matcher(vmArgs);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
            Matcher matcher = EXE4J_MODULE_PATTERN.matcher(vmArgs);
            if (matcher.find()) {
                String modulePath = matcher.group(1);
                int length = modulePath.length();
                // cut the match back at each space until an existing file is found
                do {
                    // For example, for "C:\My Apps\run.exe -Xmx1g" it first tries the whole text,
                    // then "C:\My Apps\run.exe", then "C:\My". It returns null once no earlier
                    // space is left, because lastIndexOf then returns -1.
                    String candidate = modulePath.substring(0, length);
                    if (new File(candidate).exists()) {
                        return candidate;
                    }
                } while ((length = modulePath.lastIndexOf(' ', length - 1)) > -1);
            }
        }
        return null;
    }

    /**
     * Acts only when the target published no JMX address. It loads the target's
     * management-agent.jar with the jmxremote option and takes the local connector address from
     * the returned agent properties. jmxAddress stays null if that property is absent.
     */
    public void ensureJmxAddress() throws AttachNotSupportedException, AgentInitializationException, AgentLoadException, IOException {
        if (jmxAddress == null) {
            Properties props = loadAgent(AgentType.JAVA, javaHome + File.separator + "lib" + File.separator + "management-agent.jar", "com.sun.management.jmxremote");
            jmxAddress = props.getProperty("com.sun.management.jmxremote.localConnectorAddress");
        }
    }

    public void loadNativeAgentOnPort(int port) throws AgentInitializationException, IOException, AgentLoadException, AttachNotSupportedException {
        // An empty option string makes buildAgentOptions add nothing after the loc entry.
        loadNativeAgent(port, "");
    }

    public void loadNativeAgent(int port, String agentOptions) throws AgentInitializationException, IOException, AgentLoadException, AttachNotSupportedException {
        // The agent directory is chosen by the target's bitness, while the file-name format comes
        // from the platform this process is running on.
        File agentBinaryDir = AgentPaths.getPlatformBinDir(is64Bit);
        Platform platform = Platform.detectCurrent();
        String nativeFileName = platform.nativeFileName("jprofilerti");
        File agentBinary = new File(agentBinaryDir, nativeFileName);
        String nativeAgentOptions = buildAgentOptions(agentBinary, port, agentOptions);
        loadAgent(AgentType.NATIVE, agentBinary.getPath(), nativeAgentOptions);
    }

    /**
     * Produces "port=<port>,loc=<path>" and appends ",<agentOptions>" when that string is not
     * empty, for example "port=8849,loc=/opt/bin/lib.so,opt". agentOptions must not be null.
     */
    private String buildAgentOptions(File agentBinary, int port, String agentOptions) {
        StringBuilder buildAgentOptions = new StringBuilder();
        buildAgentOptions.append("port=").append(port);
        buildAgentOptions.append(",loc=");
        if (Util.isWindows()) {
            try {
                // On Windows the short path name is used. If obtaining it fails in any way,
                // including with an Error, the full path is used instead.
                String shortPathName = FolderInfo.getShortPathName(agentBinary.getPath());
                buildAgentOptions.append(shortPathName);
            } catch (Throwable ignored) {
                buildAgentOptions.append(agentBinary.getPath());
            }
        } else {
            buildAgentOptions.append(agentBinary.getPath());
        }
        if (agentOptions.length() > 0) {
            buildAgentOptions.append(',').append(agentOptions);
        }
        return buildAgentOptions.toString();
    }

    public Properties loadAgent(AgentType agentType, String agentPath, String agentOptions)
            throws AgentInitializationException, IOException, AgentLoadException, AttachNotSupportedException {
        // The elevated route takes precedence over the bitness check.
        if (elevated) {
            return ElevatedAttach.loadAgent(this, agentType, agentPath, agentOptions);
        } else if (isSameArch()) {
            return loadAgentInProcess(agentType, agentPath, agentOptions);
        } else {
            return loadAgentInChild(agentType, agentPath, agentOptions);
        }
    }

    private Properties loadAgentInProcess(AgentType agentType, String agentPath, String agentOptions)
            throws AgentInitializationException, IOException, AgentLoadException, AttachNotSupportedException {
        // Only when the native library directory has been added to the library path does it attach
        // by id here; if that fails it prints an error and takes the child route instead.
        // AgentLoader.loadAgent detaches the new connection.
        if (!Platform2.addToLibraryPath(NativeLibraries.getDirectory())) {
            System.err.println("ERROR: Could not modify java library path");
            return loadAgentInChild(agentType, agentPath, agentOptions);
        }
        return AgentLoader.loadAgent(VirtualMachine.attach(id), agentType, agentPath, agentOptions);
    }

    private Properties loadAgentInChild(AgentType agentType, String agentPath, String agentOptions)
            throws IOException, AgentLoadException {
        List<String> args = new ArrayList<String>();
        // The description string is what AgentLoader.main passes to AgentType.fromDescription.
        args.add(agentType.toString());
        args.add(agentPath);
        args.add(agentOptions);
        AgentResult result = runInChildProcess(AgentLoader.class, args);
        if (result.getExitCode() == 0) {
            Properties properties = new Properties();
            Scanner s = new Scanner(result.getOutput());
            s.useDelimiter("\n");
            while (s.hasNextLine()) {
                String line = s.nextLine();
                // Splits each line at its first '=' only, so values that contain '=' stay whole.
                String[] keyValue = line.split("=", 2);
                properties.setProperty(keyValue[0], keyValue[1]);
            }
            return properties;
        } else {
            // The message is the child's standard error, which holds the stack trace printed by
            // AgentLoader.main.
            throw new AgentLoadException(result.getError());
        }
    }

    /**
     * Starts the target's own java binary, with this process's class path, running programClass
     * with the target id followed by programArgs. Because of this, the child has the target's
     * bitness. On Solaris and HP-UX, -d64 selects 64-bit mode for a 64-bit target.
     */
    private AgentResult runInChildProcess(Class<?> programClass, List<String> programArgs) throws IOException {
        List<String> args = new ArrayList<String>();
        args.add(javaHome + File.separator + "bin" + File.separator + "java");
        if ((Util.isSolaris() || Util.isHpux()) && is64Bit()) {
            args.add("-d64");
        }
        args.add("-classpath");
        args.add(System.getProperty("java.class.path"));
        args.add(programClass.getName());
        args.add(id);
        args.addAll(programArgs);
        ProcessBuilder builder = new ProcessBuilder(args);
        Map<String, String> env = builder.environment();
        // Environment names can differ only in case, as on Windows, so every matching spelling is
        // removed before the variable is set to the agent directory alone.
        removeEnvironmentKey(env, Platform2.getCurrentLibraryPathVariable());
        File nativeAgentDir = is64Bit ? AgentPaths.getPlatformBinDir(true) : AgentPaths.getPlatformBinDir(false);
        env.put(Platform2.getCurrentLibraryPathVariable(), nativeAgentDir.getPath());

        // Both streams are drained on their own threads so that the child does not block on a full
        // pipe. StringBuffer is used because these threads append to it.
        Process process = builder.start();
        StringBuffer output = new StringBuffer();
        StreamReader outReader = new StreamReader(process.getInputStream(), output, false);
        outReader.start();
        StringBuffer error = new StringBuffer();
        StreamReader errorReader = new StreamReader(process.getErrorStream(), error, false);
        errorReader.start();
        // If the wait is interrupted, the exit code stays 1 and the result is treated as a
        // failure.
        int exitCode = 1;
        try {
            exitCode = process.waitFor();
            // The readers are joined after the child exits so that the buffers hold all of its
            // output before they are read.
            outReader.join();
            errorReader.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return new AgentResult(exitCode, output.toString(), error.toString());
    }

    /**
     * An immutable holder for a child's exit code and its captured standard output and standard
     * error.
     */
    private static class AgentResult {
        private int exitCode;
        private String output;
        private String error;

        private AgentResult(int exitCode, String output, String error) {
            this.exitCode = exitCode;
            this.output = output;
            this.error = error;
        }

        public int getExitCode() {
            return exitCode;
        }

        public String getOutput() {
            return output;
        }

        public String getError() {
            return error;
        }
    }

    /**
     * Uses the same route order as loadAgent: elevated first, then in-process when the bitness
     * matches, otherwise a child process.
     */
    public void saveHeapDump(String path, boolean allObjects) throws IOException, AttachNotSupportedException {
        if (elevated) {
            ElevatedAttach.saveHeapDump(this, path, allObjects);
        } else if (isSameArch()) {
            saveHeapDumpInProcess(path, allObjects);
        } else {
            saveHeapDumpInChild(path, allObjects);
        }
    }

    private void saveHeapDumpInProcess(String path, boolean allObjects) throws IOException, AttachNotSupportedException {
        HeapDumper.dumpHeap(VirtualMachine.attach(id), path, allObjects);
    }

    private void saveHeapDumpInChild(String path, boolean allObjects) throws IOException, AttachNotSupportedException {
        List<String> args = new ArrayList<String>();
        args.add(path);
        // HeapDumper.main reads this as its third argument.
        args.add(Boolean.toString(allObjects));
        AgentResult result = runInChildProcess(HeapDumper.class, args);
        // The child's standard output is passed through to this process's standard output before
        // the exit code is checked.
        System.out.print(result.getOutput());
        if (result.getExitCode() != 0) {
            throw new AttachNotSupportedException(result.getError());
        }
    }

    private void removeEnvironmentKey(Map<String, String> env, String key) {
        // The matching keys are collected first and removed afterwards, because removing entries
        // while iterating keySet would fail.
        List<String> toRemove = new ArrayList<String>();
        for (String envKey : env.keySet()) {
            if (envKey.toLowerCase().equals(key.toLowerCase())) toRemove.add(envKey);
        }
        for (String envKey : toRemove) {
            env.remove(envKey);
        }
    }

    private boolean is64BitJvm(String vmName) {
        // A null name counts as 32-bit, and any name containing "64" counts as 64-bit.
        if (vmName == null) return false;
        return vmName.contains("64");
    }

    @Override
    public String toString() {
        return getDisplayId();
    }

    private void printMonitors(MonitoredVm vm) throws MonitorException {
        // The pattern ".*" matches every counter.
        for (Object m : vm.findByPattern(".*")) {
            Monitor monitor = (Monitor) m;
            System.err.println(monitor.getName() + "=" + monitor.getValue());
        }
    }

    public void setElevated(boolean elevated) {
        this.elevated = elevated;
    }

    protected boolean isSameArch() {
        // The target's stored bitness is compared with this JVM's bitness, found by the name
        // heuristic alone, without the JRockit version check.
        return is64Bit == is64BitJvm(System.getProperty("java.vm.name"));
    }

    /**
     * Excludes the profiler's own processes by executable name or main class, unless
     * zendeno.ignoreAttachFilter is set.
     */
    public boolean isAttachFiltered() {
        if (Boolean.getBoolean("zendeno.ignoreAttachFilter")) {
            return false;
        }
        for (String attachProcessName : ATTACH_PROCESS_NAMES) {
            // The suffix is added to the loop variable only, so the list itself is unchanged.
            if (Util.isWindows()) attachProcessName += ".exe";
            if (getName().endsWith(attachProcessName)) return true;
        }
        for (String attachMainClass : ATTACH_MAIN_CLASSES) {
            if (getName().contains(attachMainClass)) return true;
        }
        return false;
    }
}
