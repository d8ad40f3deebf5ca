/*
 * Builds and starts the JVM of a profiling session. startProcess resolves the configured JDK and
 * has VmConfiguration look up its vendor version, mode and profiling interface in the VM registry.
 * It then builds a command line and an environment and passes both to ProcessStarter. The command
 * line holds the executable, agent arguments expanded from registry templates, the user's VM
 * arguments, the class path and the main class, applet or JNLP URL. For Web Start, the VM
 * arguments go into JAVAWS_VM_ARGS instead, partly taken from the downloaded JNLP file, and the
 * insecure-launcher deployment flag is set.
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.WaitRunner;
import com.welneria.framework.io.ConnectionSupport;
import com.welneria.framework.io.IoUtil;
import com.welneria.framework.util.PathExpander;
import com.welneria.framework.util.StringUtil;
import com.install4j.api.Util;
import com.zendeno.install.AppConfig;
import com.zendeno.install.PathUtils;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.config.registry.ProfilingInterface;
import com.zendeno.config.registry.VendorEntry;
import com.zendeno.config.registry.VersionEntry;
import com.zendeno.config.registry.VmMode;
import com.zendeno.config.registry.VmRegistry;
import com.zendeno.session.types.SessionType;
import com.zendeno.frontend.base.JvmException;
import com.zendeno.frontend.process.ProcessStarter;

import javax.swing.JOptionPane;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class ProcessLauncher {
    /**
     * Both are dropped from the inherited environment in buildEnvironment; JAVAWS_VM_ARGS is set
     * again for Web Start sessions only.
     */
    private static final String JAVA_OPTIONS_ENV = "_JAVA_OPTIONS";
    private static final String JAVAWS_VM_ARGS_ENV = "JAVAWS_VM_ARGS";

    /**
     * Matches a -Djava.library.path value up to the first space or quote. That option is removed
     * from the VM arguments, and its value is moved into the library path environment variable.
     */
    private static final Pattern LIBRARY_PATH_PATTERN = Pattern.compile("-Djava.library.path=([^ \"]*)");
    private static final String INSECURE_LAUNCHER_KEY = "deployment.security.use.insecure.launcher";

    private FrontendWindow owner;

    public ProcessLauncher(FrontendWindow owner) {
        this.owner = owner;
    }

    /**
     * Returns the started process, or null when ProcessStarter gives none or the JVM configuration
     * is invalid; in the second case an error dialog is shown first.
     */
    public Process startProcess(int port, SessionConfig sessionConfig) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // ignore
        }

        try {
            JdkInstall jvm = resolveJvm(sessionConfig);
            VmConfiguration vmConfiguration = new VmConfiguration(jvm);
            String[] vmArguments = buildVmArgumentList(port, sessionConfig, vmConfiguration);
            String[] environment = buildEnvironment(port, sessionConfig, vmConfiguration);
            // Null lets the child inherit the current working directory; only application sessions
            // can set their own, with path variables expanded.
            File workingDirectory = null;
            if (sessionConfig.getSessionType() == SessionType.APPLICATION && !sessionConfig.isStartupWorkingDirectory()) {
                workingDirectory = new File(PathExpander.expand(sessionConfig.getWorkingDirectory()));
            }

            if (sessionConfig.getSessionType() == SessionType.WEBSTART) {
                // Writes deployment.security.use.insecure.launcher=true into the user's deployment
                // properties before javaws is started.
                setInsecureLauncher(true);
            }

            Process process;
            // owner may be null; then launch() is used and the error dialog below gets no parent
            // frame.
            if (owner != null)
                process = ProcessStarter.start(vmArguments, environment, workingDirectory, owner);
            else
                process = ProcessStarter.launch(workingDirectory, vmArguments, environment, null);
            if (process != null)
                return process;
        }
        catch (JvmException jvmException) {
            FrontendUi.showMessage(owner != null ? owner.getFrame() : null, "Profiling session could not be started",
                                     "The program could not be started because its associated JVM \nis not configured correctly." +
                                                   "\nReason: " + jvmException.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    /**
     * Edits the deployment properties file as plain text. An existing key has only its literal
     * opposite value swapped, key=false to key=true or back, and a missing key is appended only
     * when enabling. A missing file is reported on stderr and left alone; any other failure is
     * printed and swallowed.
     */
    public static void setInsecureLauncher(boolean insecureLauncher) {
        // sets the insecure launcher flag in the Java deployment properties
        try {
            File deploymentPropertiesFile = deploymentPropertiesFile();            
            if (!deploymentPropertiesFile.exists()) {
                System.err.println("File " + deploymentPropertiesFile + " does not exist");
                return;
            }
            String contents = IoUtil.readFile(deploymentPropertiesFile);
            if (contents.contains(INSECURE_LAUNCHER_KEY)) {
                if (insecureLauncher) {
                    contents = contents.replace(INSECURE_LAUNCHER_KEY + "=false", INSECURE_LAUNCHER_KEY + "=true");
                }
                else {
                    contents = contents.replace(INSECURE_LAUNCHER_KEY + "=true", INSECURE_LAUNCHER_KEY + "=false");
                }
            }
            else if (insecureLauncher)
                contents += System.lineSeparator() + INSECURE_LAUNCHER_KEY + "=true";
            IoUtil.writeFile(deploymentPropertiesFile, contents);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-user location of the Java deployment properties by platform: under LocalLow beside
     * APPDATA on Windows, under Library/Application Support on macOS, and under ~/.java elsewhere.
     */
    private static File deploymentPropertiesFile() {
        if (Util.isWindows())
            return new File(System.getenv("APPDATA"), "..\\LocalLow\\Sun\\Java\\Deployment\\deployment.properties");
        else if (Util.isMacOS())
            return new File(System.getProperty("user.home"), "Library/Application Support/Oracle/Java/Deployment/deployment.properties");
        else
            return new File(System.getProperty("user.home"), ".java/deployment/deployment.properties");
    }

    /**
     * Looks up the JDK in the general settings by the session's configuration id. A deleted
     * configuration, or a JRE for an applet session, is rejected with a JvmException whose message
     * ends up in startProcess's error dialog.
     */
    public static JdkInstall resolveJvm(SessionConfig config) throws JvmException {
        JdkInstall jvm = AppContext.getInstance().getGeneralSettings().findJdk(config.getJvmConfigurationId());
        if (jvm == null)
            throw new JvmException("JVM configuration has been deleted.");
        if (config.getSessionType() == SessionType.APPLET && jvm.isJre())
            throw new JvmException("Applet profiling is not possible with a JRE but only with a JDK.");
        return jvm;
    }

    public static String[] buildVmArguments(int jmsPort, SessionConfig sessionConfig, JdkInstall jvm) throws JvmException {
        return buildVmArgumentList(jmsPort, sessionConfig, new VmConfiguration(jvm));
    }

    /**
     * The result is ordered as executable, registry-derived agent arguments, the user's VM
     * arguments, class path, and then main class or applet viewer with their arguments. Web Start
     * sessions get only the executable and the JNLP URL, because their VM arguments go into the
     * environment.
     */
    public static String[] buildVmArgumentList(int jmsPort, SessionConfig sessionConfig, VmConfiguration vmConfiguration) throws JvmException {
        List<String> resultList = new ArrayList<>();

        JdkInstall jvm = vmConfiguration.getJvm();
        resultList.add(buildJavaExecutable(jvm, sessionConfig));

        if (sessionConfig.getSessionType() != SessionType.WEBSTART) {
            resultList.addAll(collectArguments(jmsPort, sessionConfig, vmConfiguration, new VmMode.SessionArgumentCustomizer(sessionConfig.getProfilingSettings())));
            if (sessionConfig.getSessionType() != SessionType.APPLET) {
                String classPath = buildClassPath(sessionConfig);
                // An empty class path adds no option at all. When the user's VM arguments contain
                // the useBootClassPath=true property, the entries are appended to the boot class
                // path instead of being passed with -classpath.
                if (classPath.length() > 0) {
                    if (sessionConfig.getVmArguments().contains("-Djprofiler.useBootClassPath=true"))
                        resultList.add("-Xbootclasspath/a:" + classPath);
                    else {
                        resultList.add("-classpath");
                        resultList.add(classPath);
                    }
                }
            }
            resultList.addAll(buildMainArguments(sessionConfig));
        }
        else
            resultList.add(sessionConfig.getJnlpUrl());
        return resultList.toArray(new String[resultList.size()]);
    }

    /**
     * Joins the user's -Djava.library.path value, with both ':' and ';' turned into the platform
     * separator, and each resolved library path. Every part is followed by a separator, so the
     * result can be put in front of an existing value. On Linux, -Djava.library.path=/a;/b with
     * library path lib gives /a:/b:<resolved lib>:. Throws a JvmException when there is no agent
     * directory for the JVM.
     */
    public static String buildLibraryPath(SessionConfig sessionConfig, VmConfiguration vmConfiguration) throws JvmException {
        JdkInstall jvm = vmConfiguration.getJvm();
        File baseDir = FrontendApplication.getInstance().getAgentDirectory(jvm);
        if (baseDir == null)
            throw new JvmException("This platform is not supported.");
        String userLibraryPath;
        StringBuilder sb = new StringBuilder();
        Matcher matcher = LIBRARY_PATH_PATTERN.matcher(sessionConfig.getVmArguments());
        if (matcher.find()) {
            userLibraryPath = matcher.group(1);
            userLibraryPath = userLibraryPath.replace(':', File.pathSeparatorChar);
            userLibraryPath = userLibraryPath.replace(';', File.pathSeparatorChar);
            sb.append(userLibraryPath);
            if (!userLibraryPath.endsWith(File.pathSeparator))
                sb.append(File.pathSeparatorChar);
        }
        for (String libraryPath : sessionConfig.getLibraryPaths()) {
            sb.append(FrontendApplication.resolvePath(libraryPath).getPath());
            sb.append(File.pathSeparatorChar);
        }
        return sb.toString();
    }

    /**
     * Copies the current environment as key=value strings and drops _JAVA_OPTIONS and
     * JAVAWS_VM_ARGS. The buildLibraryPath result is put in front of the library path variable,
     * whose name is matched case-insensitively. If that variable is absent, it is added with this
     * JVM's java.library.path after the built prefix.
     */
    public String[] buildEnvironment(int jmsPort, SessionConfig sessionConfig, VmConfiguration vmConfiguration) throws JvmException {
        Map<String, String> systemEnv = System.getenv();
        List<String> dataList = new ArrayList<>(systemEnv.size());
        String libPathKey = null;
        for (Map.Entry<String, String> entry : systemEnv.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (PathUtils.libraryPathEnvVar().equalsIgnoreCase(key)) {
                value = buildLibraryPath(sessionConfig, vmConfiguration) + value;
                libPathKey = key + "=" + value;
            }
            else if (JAVA_OPTIONS_ENV.equals(key) || JAVAWS_VM_ARGS_ENV.equals(key))
                continue;
            dataList.add(key + "=" + value);
        }
        if (libPathKey == null)
            dataList.add(PathUtils.libraryPathEnvVar() + "=" + buildLibraryPath(sessionConfig, vmConfiguration) + System.getProperty("java.library.path"));

        // For Web Start, the agent, user and JNLP-derived arguments are joined into one string in
        // JAVAWS_VM_ARGS, since buildVmArgumentList gives javaws only the JNLP URL.
        if (sessionConfig.getSessionType() == SessionType.WEBSTART) {
            List<String> arguments = collectArguments(jmsPort, sessionConfig, vmConfiguration, new VmMode.SessionArgumentCustomizer(sessionConfig.getProfilingSettings()));
            addHeapAndPropertyArgs(arguments, sessionConfig);
            String argString = StringUtil.joinArguments(arguments);
            dataList.add(JAVAWS_VM_ARGS_ENV + "=" + argString);
        }

        return dataList.toArray(new String[dataList.size()]);
    }

    /**
     * Adds -Xms, -Xmx and java-vm-args from the JNLP's java element, or its j2se element, then
     * each property as -Dname=value, or as name=value when the name starts with '-'. Last comes
     * -Djnlpx.heapsize, which reads NULL for both sizes when no element was read, and null for a
     * size attribute the element lacks. For example, initial-heap-size 64m with no max gives
     * -Xms64m and -Djnlpx.heapsize=64m,null.
     */
    private void addHeapAndPropertyArgs(List<String> arguments, SessionConfig sessionConfig) {
        String initialHeap = "NULL";
        String maxHeap = "NULL";

        Element resourcesElement = fetchJnlpElement(sessionConfig);
        if (resourcesElement != null) {
            Element j2seElement = resourcesElement.getChild("java");
            if (j2seElement == null)
                j2seElement = resourcesElement.getChild("j2se");

            if (j2seElement != null) {
                initialHeap = j2seElement.getAttributeValue("initial-heap-size");
                if (initialHeap != null)
                    arguments.add("-Xms" + initialHeap);
                maxHeap = j2seElement.getAttributeValue("max-heap-size");
                if (maxHeap != null)
                    arguments.add("-Xmx" + maxHeap);

                String j2seVmArgs = j2seElement.getAttributeValue("java-vm-args");
                if (j2seVmArgs != null)
                    StringUtil.splitArguments(arguments, j2seVmArgs);
            }

            for (Element propertyElement : resourcesElement.getChildren("property")) {
                String key = propertyElement.getAttributeValue("name");
                String value = propertyElement.getAttributeValue("value");
                if (key == null || value == null)
                    continue;

                String prefix = "";
                if (!key.startsWith("-"))
                    prefix = "-D";
                arguments.add(prefix + key + "=" + value);
            }
        }
        arguments.add("-Djnlpx.heapsize=" + initialHeap + "," + maxHeap);

    }

    /**
     * Downloads behind a wait dialog over the active frame; downloadJnlp returns null on any
     * failure, which leaves out all JNLP-derived arguments.
     */
    private Element fetchJnlpElement(final SessionConfig sessionConfig) {
        return WaitRunner.callQuietly(new Callable<Element>() {
            @Override
            public Element call() throws Exception {
                return downloadJnlp(sessionConfig);
            }
        }, "Fetching JNLP file ...", CustomFrame.getActiveFrame());
    }

    private Element downloadJnlp(SessionConfig sessionConfig) {
        try {
            URL url = new URL(sessionConfig.getJnlpUrl());
            ConnectionSupport.prepare(url);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            int responseCode = conn.getResponseCode();
            // Any 4xx status, such as 401 or 403, triggers one credential request and a second
            // connection. The second status is not checked; an error there ends in the catch and a
            // null result.
            if (responseCode / 100 == 4) {
                // client error, retry once after requesting credentials
                ConnectionSupport.requestCredentials();
                conn = (HttpURLConnection)url.openConnection();
            }
            IoUtil.copyStream(conn.getInputStream(), baos);
            SAXBuilder saxBuilder = new SAXBuilder();
            // These features stop the parser from resolving external entities and from loading an
            // external DTD named by the downloaded file.
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final org.jdom2.Document doc = saxBuilder.build(new StringReader(baos.toString()));
            Element rootElement = doc.getRootElement();
            return rootElement.getChild("resources");
        }
        catch (Exception e) {
            return null;
        }
    }

    public static List<String> collectConfiguredArguments(int jmsPort, SessionConfig sessionConfig, JdkInstall jvm, VmMode.ArgumentCustomizer jvmModeCustomizable) throws JvmException {
        return collectArguments(jmsPort, sessionConfig, new VmConfiguration(jvm), jvmModeCustomizable);
    }

    /**
     * The registry-derived agent arguments come first, then the user's VM arguments split like a
     * command line.
     */
    public static List<String> collectArguments(int jmsPort, SessionConfig sessionConfig, VmConfiguration vmConfiguration, VmMode.ArgumentCustomizer jvmModeCustomizable) throws JvmException {
        List<String> resultList = new ArrayList<>();
        addConfiguredArguments(resultList, jmsPort, vmConfiguration, jvmModeCustomizable);

        String vmArguments = sessionConfig.getVmArguments();
        // library path is handled separately by building the environment
        vmArguments = LIBRARY_PATH_PATTERN.matcher(vmArguments).replaceAll("");
        resultList.addAll(splitArguments(vmArguments));
        return resultList;
    }

    /**
     * Expands three templates in order: the VM mode's, the version entry's and the profiling
     * interface's. Each gets the port, the customizer and the agent path, and the expanded text is
     * split into arguments; empty templates are skipped. The agent path is the interface's agent
     * file name inside this JVM's agent directory.
     */
    private static void addConfiguredArguments(List<String> resultList, int jmsPort, VmConfiguration vmConfiguration, VmMode.ArgumentCustomizer jvmModeCustomizable) throws JvmException {
        ProfilingInterface profilingInterface = vmConfiguration.getProfilingInterface();
        VmMode jvmMode = vmConfiguration.getJvmMode();
        VersionEntry versionProperties = vmConfiguration.getInterfaceConfig();

        String jarFileName = AppConfig.getInstance().getAgentFileName(profilingInterface.getId());
        File baseDir = FrontendApplication.getInstance().getAgentDirectory(vmConfiguration.getJvm());
        if (baseDir == null)
            throw new JvmException("This platform is not supported.");
        String agentPath = new File(baseDir, jarFileName).getPath();
        String jvmModeBasic = jvmMode.getArgTemplate().trim();
        String versionArguments = versionProperties.getArgTemplate().trim();
        String interfaceArguments = profilingInterface.getArgTemplate().trim();

        if (jvmModeBasic.length() > 0)
            resultList.addAll(splitArguments(jvmMode.expandArguments(jmsPort, jvmModeBasic, jvmModeCustomizable, agentPath)));
        if (versionArguments.length() > 0)
            resultList.addAll(splitArguments(jvmMode.expandArguments(jmsPort, versionArguments, jvmModeCustomizable, agentPath)));
        if (interfaceArguments.length() > 0)
            resultList.addAll(splitArguments(jvmMode.expandArguments(jmsPort, interfaceArguments, jvmModeCustomizable, agentPath)));
    }

    /**
     * Builds <home>/bin/<name> from the expanded Java home, adding a separator only when the home
     * lacks a trailing one; an empty home leaves just the name. The name is javaws for Web Start,
     * javaExecutableName for native console sessions, and otherwise the launcher name.
     */
    private static String buildJavaExecutable(JdkInstall jvm, SessionConfig sessionConfig) {
        StringBuilder sb = new StringBuilder();
        String jvmDir = PathExpander.expand(jvm.getJavaHome());
        if (jvmDir.trim().length() > 0) {
            sb.append(jvmDir);
            if (!jvmDir.endsWith(File.separator))
                sb.append(File.separator);
            sb.append("bin");
            sb.append(File.separator);
        }
        if (sessionConfig.getSessionType() == SessionType.WEBSTART)
            sb.append(PathUtils.javawsName());
        else if (sessionConfig.isNativeConsole())
            sb.append(PathUtils.javaExecutableName());
        else
            sb.append(PathUtils.javaLauncherName());
        return sb.toString();
    }

    /**
     * A class path entry that is a directory holding .jar files is replaced by those jars; any
     * other entry, including a directory without jars, is added as it is. With lib holding a.jar
     * and b.jar, the entries lib and classes give lib/a.jar, lib/b.jar and classes, in listFiles
     * order, joined with PATH_SEPARATOR.
     */
    private static String buildClassPath(SessionConfig sessionConfig) {
        StringBuilder cpBuilder = new StringBuilder();
        for (String classPathItem : sessionConfig.getClassPaths()) {
            File classPathFile = FrontendApplication.resolvePath(classPathItem);
            List<File> jarFiles = listJarFiles(classPathFile);
            if (jarFiles != null && jarFiles.size() > 0) {
                for (File jarFile : jarFiles) {
                    if (cpBuilder.length() > 0)
                        cpBuilder.append(PathUtils.PATH_SEPARATOR);
                    cpBuilder.append(jarFile.getPath());
                }
            }
            else {
                if (cpBuilder.length() > 0)
                    cpBuilder.append(PathUtils.PATH_SEPARATOR);
                cpBuilder.append(classPathFile.getPath());
            }
        }
        return cpBuilder.toString();
    }

    /**
     * Returns null, not an empty list, when dir is not a directory, cannot be listed or has no
     * name ending in .jar, checked case-insensitively.
     */
    private static List<File> listJarFiles(File dir) {
        if (!dir.isDirectory())
            return null;
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".jar");
            }
        });
        if (files != null && files.length > 0)
            return Arrays.asList(files);
        return null;
    }

    /**
     * Applets run through sun.applet.AppletViewer with the applet URL. An application main class
     * ending in .jar, in any case, is started with -jar and followed by the user's program
     * arguments. Other session types get an empty list.
     */
    private static List<String> buildMainArguments(SessionConfig sessionConfig) {
        List<String> data = new ArrayList<>();
        SessionType sessionType = sessionConfig.getSessionType();
        if (sessionType == SessionType.APPLET) {
            data.add("sun.applet.AppletViewer");
            data.add(sessionConfig.getAppletUrl());
        }
        else if (sessionType == SessionType.APPLICATION) {
            String mainClass = sessionConfig.getMainClass();
            if (mainClass.toLowerCase().endsWith(".jar"))
                data.add("-jar");
            data.add(mainClass);
            data.addAll(splitArguments(sessionConfig.getArguments()));
        }
        return data;
    }

    private static List<String> splitArguments(String argString) {
        ArrayList<String> data = new ArrayList<>();
        StringUtil.splitArguments(data, argString);
        return data;
    }

    /**
     * Resolves, in the constructor, the registry entries for one JDK: vendor, version entry, VM
     * mode and profiling interface. Construction fails with a JvmException when any lookup finds
     * nothing, so a built instance has every lookup result set.
     */
    public static class VmConfiguration {
        private JdkInstall jvm;
        private VersionEntry interfaceConfig;
        private VmMode jvmMode;
        private ProfilingInterface profilingInterface;

        public VmConfiguration(JdkInstall jvm) throws JvmException {
            this.jvm = jvm;
            resolve();
        }

        public JdkInstall getJvm() {
            return jvm;
        }

        public VersionEntry getInterfaceConfig() {
            return interfaceConfig;
        }

        public VmMode getJvmMode() {
            return jvmMode;
        }

        public ProfilingInterface getProfilingInterface() {
            return profilingInterface;
        }

        private void resolve() throws JvmException {
            boolean jre = jvm.isJre();
            VmRegistry interfaceRegistry = VmRegistry.getInstance();
            VendorEntry vendor = interfaceRegistry.findVendor(jvm.getVendor());
            if (vendor == null)
                throw new JvmException("Vendor could not be found in registry.");
            interfaceConfig = vendor.findVersion(jvm.getVersion());
            if (interfaceConfig == null)
                throw new JvmException("No version information for this vendor in registry.");
            // The exact mode for this JVM and its JRE flag is tried first, then the version's
            // fallback mode.
            jvmMode = interfaceConfig.findMode(jvm, jre);
            if (jvmMode == null)
                jvmMode = interfaceConfig.findModeFallback(jvm, jre);
            if (jvmMode == null)
                throw new JvmException("No JVM mode for this version found.");
            profilingInterface = interfaceRegistry.findInterface(interfaceConfig, jvmMode);
            if (profilingInterface == null)
                throw new JvmException("Profiling interface could not be found in registry.");
        }
    }
}
