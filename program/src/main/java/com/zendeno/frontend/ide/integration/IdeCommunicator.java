/*
 * Connects as a client to a loopback port on which the IDE plugin listens, exchanges serialized
 * request objects with it, and turns incoming requests into actions in frontend windows. The
 * thread's run opens the socket and streams, performs a version handshake that also records which
 * navigation kinds the IDE supports, then loops reading requests and hands each one to the Swing
 * event thread. Handlers there choose or create a window, build a SessionConfig from the request
 * and start profiling or load a snapshot, passing this communicator along so the window can later
 * call navigate, sendCancel or sendPing over the same output stream. The window field is written
 * by these event-thread handlers and also serves as the parent of dialogs.
 */
package com.zendeno.frontend.ide.integration;

import com.welneria.framework.util.StringUtil;
import com.welneria.framework.gui.CustomFrame;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.JvmException;
import com.zendeno.frontend.settings.checks.jvm.JvmChecker;
import com.zendeno.integrations.protocol.AbstractProfilingRequest;
import com.zendeno.integrations.protocol.AbstractRequest;
import com.zendeno.integrations.protocol.AttachProfilingRequest;
import com.zendeno.integrations.protocol.CancelRequest;
import com.zendeno.integrations.protocol.Connector;
import com.zendeno.integrations.protocol.LoadSnapshotRequest;
import com.zendeno.integrations.protocol.NavigationRequest;
import com.zendeno.integrations.protocol.PingRequest;
import com.zendeno.integrations.protocol.ProfilingRequest;
import com.zendeno.integrations.protocol.RemoteProfilingRequest;
import com.zendeno.integrations.protocol.ShowErrorRequest;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.types.SessionType;
import com.zendeno.config.jvm.JdkInstall;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** This class represents the socket connection between the Java environment
    in the IDE and the ZendeNo frontend.
    
    Note that an IDE communicator does not start the profiled application
    directly. Instead, the profiled application is started from the user
    interface of the frontend. */
public class IdeCommunicator extends Thread {
    /**
     * Read once from the system property zendeno.debugIde; when it is set to "true", remote
     * profiling requests are logged to standard error.
     */
    private static final boolean debugEnabled = Boolean.getBoolean("zendeno.debugIde");
    private int port;
    private static final String LIBRARY_PATH_OPTION = "-Djava.library.path=";
    private static final String PROTOCOL_PACKAGE_PREFIX = "com.zendeno.integrations.protocol.";
    /**
     * Class names outside the protocol package that the deserializing stream in run lets through;
     * isAcceptedClass rejects every other name.
     */
    private static final List<String> ACCEPTED_CLASSES = Arrays.asList(
            "java.lang.String", "java.lang.Boolean", "java.lang.Integer", "java.lang.Long",
            "java.lang.Number", "java.lang.Enum", "java.io.File");
    /**
     * Both flags are false until handshake reads them from the IDE; other code reads them through
     * acceptsQuietNavigation and acceptsNavigation.
     */
    private boolean quietNavigation = false;
    private boolean navigation = false;

    /**
     * Assigned in run before the streams are created; send treats null as not yet connected.
     */
    private Socket socket;
    private ObjectInputStream input;
    private ObjectOutputStream output;

    /**
     * True until prepareWindow has handled the first request; it decides whether the first
     * snapshot window is reused and whether the request's new-window flag is honored.
     */
    private boolean firstRequest;
    private FrontendWindow window;

    public IdeCommunicator(int port, boolean firstRequest) {
        super("IDE communicator [port " + port + "]");
        this.port = port;
        this.firstRequest = firstRequest;
        // As a daemon, an open connection does not keep the JVM running once the other threads
        // have ended.
        setPriority(Thread.NORM_PRIORITY);
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            // getByName(null) yields the loopback address, so only a plugin on this machine
            // listening on this port is reached.
            socket = new Socket(InetAddress.getByName(null), port);
            // The ObjectInputStream constructor blocks until the IDE has sent its stream header,
            // so the IDE side must create its output stream first, or both ends would wait on each
            // other.
            input = new ObjectInputStream(socket.getInputStream()) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // The name is checked before any class is loaded, so a stream naming a class
                    // outside the protocol fails with InvalidClassException, which ends run like
                    // any other IOException.
                    if (!isAcceptedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in IDE protocol");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    // Dynamic proxies are rejected whatever interfaces they name.
                    throw new InvalidClassException("proxy classes are not part of the IDE protocol");
                }
            };
            output = new ObjectOutputStream(socket.getOutputStream());
            // A failed handshake has already shown its message, so the thread goes straight to
            // closing the socket.
            if (handshake()) {
                readRequests();
            }
        } catch (IOException e) {
            // A dropped connection, such as the IDE closing its end while readRequests waits,
            // surfaces here and ends the thread; the finally block then closes the socket.
            e.printStackTrace(System.err);
        } catch (ClassNotFoundException e) {
            e.printStackTrace(System.err);
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Array names are unwrapped before the check: "[Ljava.lang.String;" has one bracket, its
     * element "Ljava.lang.String;" is stripped to "java.lang.String" and accepted; "[[I" leaves
     * the one-letter element "I" and passes as a primitive array; "java.util.HashMap" is rejected.
     */
    private static boolean isAcceptedClass(String name) {
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[') {
            dims++;
        }
        if (dims > 0) {
            String element = name.substring(dims);
            // A single letter after the brackets is a primitive type code, which needs no further
            // name check.
            if (element.length() == 1) {
                return true;
            }
            if (!element.startsWith("L") || !element.endsWith(";")) {
                return false;
            }
            name = element.substring(1, element.length() - 1);
        }
        return name.startsWith(PROTOCOL_PACKAGE_PREFIX) || ACCEPTED_CLASSES.contains(name);
    }

    public void navigate(String typeName, String methodName, String methodSig, String[] segments, String nodeName, AbstractProfilingRequest request, boolean isSeparateNavigation) {
        // The id of the profiling request lets the IDE match the navigation to the session it
        // started.
        send(new NavigationRequest(typeName, methodName, methodSig, segments, nodeName, request.getId(), isSeparateNavigation));
    }

    public void sendCancel(AbstractProfilingRequest request) {
        send(new CancelRequest(request.getId()));
    }

    public void sendPing() {
        send(new PingRequest());
    }

    public boolean acceptsQuietNavigation() {
        return quietNavigation;
    }

    public boolean acceptsNavigation() {
        return navigation;
    }

    /** Exchange the handshake messages and read from the IDE whether it shows
        the source (quiet navigation) and the bytecode (navigation). Return true if requests should be read afterwards. */
    private boolean handshake() {
        try {
            // The first object must be the IDE's protocol version; a mismatch is answered with
            // FALSE before the dialog so the IDE learns of the refusal.
            Integer remoteVersion = (Integer)input.readObject();
            if (remoteVersion != Connector.PROTOCOL_VERSION) {
                output.writeObject(Boolean.FALSE);
                showVersionMismatch();
                return false;
            }
            output.writeObject(Boolean.TRUE);
            // The two flags must arrive in this order, source first, then bytecode, right after the
            // version has been accepted.
            quietNavigation = (Boolean)input.readObject();
            navigation = (Boolean)input.readObject();
        } catch (IOException ex) {
            showVersionMismatch();
            return false;
        } catch (ClassNotFoundException ex) {
            showVersionMismatch();
            return false;
        }

        return true;
    }

    private void showVersionMismatch() {
        // Called from the reader thread, so the message is queued with showMessageLater; the
        // parent is null while no window has been prepared.
        FrontendUi.showMessageLater(getDialogParent(), "Plugin version mismatch", "The plugin version of the IDE integration does not match with\n" +
                                    "the version of ZendeNo. Please update the IDE Integration\n" +
                                    "by choosing \"Session->IDE integrations\" from the main menu.",
                                    JOptionPane.ERROR_MESSAGE);
    }

    private void send(AbstractRequest request) {
        if (socket == null)
            return; // not connected yet

        // Write failures are swallowed, so navigate, sendCancel and sendPing give their callers no
        // sign that the IDE did not receive the request.
        try {
            output.writeObject(request);
        } catch (IOException ex) {
            // ignored
        }
    }

    private void readRequests() throws IOException, ClassNotFoundException {
        // The loop has no exit of its own; it ends only when readObject or the cast throws, which
        // leaves run.
        for (;;) {
            final AbstractRequest request = (AbstractRequest)input.readObject();
            // Handling moves to the Swing event thread, so the handlers and the window field are
            // touched only there while this thread goes on reading; request types not listed below
            // are read and dropped.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (request instanceof ProfilingRequest) {
                        handleProfiling((ProfilingRequest)request);
                    } else if (request instanceof RemoteProfilingRequest) {
                        handleRemoteProfiling((RemoteProfilingRequest)request);
                    } else if (request instanceof LoadSnapshotRequest) {
                        handleLoadSnapshot((LoadSnapshotRequest)request);
                    } else if (request instanceof AttachProfilingRequest) {
                        handleAttach((AttachProfilingRequest)request);
                    } else if (request instanceof ShowErrorRequest) {
                        handleError((ShowErrorRequest)request);
                    }
                }
            });
        }
    }

    private void handleProfiling(ProfilingRequest request) {
        // buildLaunchConfig returns null after showing an error when the Java home is unusable;
        // startProfiling then still prepares a window but starts nothing.
        startProfiling(request, buildLaunchConfig(request));
    }

    private void handleRemoteProfiling(RemoteProfilingRequest request) {
        SessionConfig sessionConfig = buildRemoteConfig(request);
        if (debugEnabled) {
            System.err.println("Remote profiling request for host " + request.getHost() + ", port " + request.getPort());
        }
        startProfiling(request, sessionConfig);
    }

    private void handleLoadSnapshot(LoadSnapshotRequest request) {
        // A snapshot load has no config that could fail, so the prepared window is always asked to
        // load.
        prepareWindow(request);
        window.loadSnapshot(request, this);
    }

    private void handleAttach(AttachProfilingRequest request) {
        SessionConfig sessionConfig = new SessionConfig();
        sessionConfig.setSessionType(SessionType.LOCAL_ATTACH);
        sessionConfig.reset();
        startProfiling(request, sessionConfig);
    }

    private void startProfiling(AbstractProfilingRequest request, SessionConfig sessionConfig) {
        prepareWindow(request);
        // A null config means building it failed and the user has already been told why.
        if (sessionConfig != null) {
            window.startProfiling(sessionConfig, request, this);
        }
    }

    private void prepareWindow(AbstractProfilingRequest request) {
        FrontendApplication app = FrontendApplication.getInstance();
        // The first request goes to the first snapshot window, later ones to whichever window
        // findBestSnapshotWindow picks.
        if (firstRequest) {
            window = app.getFirstSnapshotWindow();
        } else {
            window = app.findBestSnapshotWindow();
        }
        // A new window opens when the chosen one is missing or not ready, or when a later request
        // asks for one; a first request's new-window flag is ignored. Example: a second request
        // with isNewWindow true gets newWindow(false) even if a ready window exists.
        if ((firstRequest == false && request.isNewWindow()) || window == null || !window.isReady()) {
            window = app.newWindow(false);
        }
        // Cleared after the first request of any kind, including a snapshot load.
        firstRequest = false;
        window.prepare();
    }

    private void handleError(ShowErrorRequest request) {
        // Shown directly because this already runs on the event thread.
        FrontendUi.showMessage(getDialogParent(), request.getMessage(), null, JOptionPane.WARNING_MESSAGE);
    }

    private SessionConfig buildLaunchConfig(ProfilingRequest request) {
        SessionConfig sessionConfig = new SessionConfig();
        sessionConfig.reset();
        sessionConfig.setName(request.getSessionName());
        sessionConfig.setSourcePaths(toStringList(request.getSourcePath()));
        sessionConfig.setClassPaths(toStringList(request.getClassPath()));
        sessionConfig.setMainClass(request.getMainClassOrJar());
        sessionConfig.setArguments(request.getArguments());

        // Library paths are taken out of the JVM arguments and added to this config's library
        // paths as a side effect, so the config must exist before this call.
        sessionConfig.setVmArguments(buildJvmArguments(request.getJVMArguments(), sessionConfig));

        // Without a working directory in the request, the session is marked to use the startup
        // working directory instead.
        if (request.getWorkingDirectory() == null) {
            sessionConfig.setStartupWorkingDirectory(true);
        } else
        {
            sessionConfig.setStartupWorkingDirectory(false);
            sessionConfig.setWorkingDirectory(request.getWorkingDirectory().toString());
        }

        // resolveJavaHome may add a new JDK entry to the general settings and save them.
        String javaHome = resolveJavaHome(request.getJavaHome());
        if (javaHome == null) {
            FrontendUi.showMessage(getDialogParent(), "JVM configuration error",
                                         "The directory " + request.getJavaHome() + "\n" +
                                         "is not a usable Java home directory.",
                                         JOptionPane.ERROR_MESSAGE);
            // startProfiling treats null as "do not start"; the error dialog has already been
            // shown.
            return null;
        } else {
            // The configuration id is the Java home string as stored in the JDK list, not the path
            // from the request.
            sessionConfig.setJvmConfigurationId(javaHome);
        }

        return sessionConfig;
    }

    /**
     * The window set by prepareWindow; before any request, when a handshake fails, there is none.
     */
    private CustomFrame getDialogParent() {
        return window != null ? window.getFrame() : null;
    }

    private SessionConfig buildRemoteConfig(RemoteProfilingRequest request) {
        SessionConfig sessionConfig = new SessionConfig();
        sessionConfig.reset();
        sessionConfig.setSessionType(SessionType.REMOTE_ATTACH);
        sessionConfig.setName(request.getSessionName());
        sessionConfig.setSourcePaths(toStringList(request.getSourcePath()));
        sessionConfig.setClassPaths(toStringList(request.getClassPath()));

        sessionConfig.setPort(request.getPort());
        // A null host leaves whatever host the reset config holds.
        if (request.getHost() != null) {
            sessionConfig.setHost(request.getHost());
        }

        return sessionConfig;
    }

    /** Split the JVM arguments into single options, and extract library paths
        from a \u201C-Djava.library.path=...\u201D option. */
    private String buildJvmArguments(String jvmArgs, SessionConfig sessionConfig) {
        ArrayList<String> result = new ArrayList<String>();
        // Example: if splitting gives "-Xmx512m" and "-Djava.library.path=/a:/b" on a system whose
        // path separator is ':', /a and /b go to the library paths, that option is dropped, and
        // the result is "\"-Xmx512m\" " with a trailing space.
        StringUtil.splitArguments(result, jvmArgs);

        // The iterator is used so matching options can be removed while looping.
        for (Iterator<String> it = result.iterator(); it.hasNext();) {
            String option = it.next();
            if (option.startsWith(LIBRARY_PATH_OPTION)) {
                option = option.substring(LIBRARY_PATH_OPTION.length());
                StringTokenizer st = new StringTokenizer(option, File.pathSeparator);
                while (st.hasMoreTokens()) {
                    sessionConfig.getLibraryPaths().add(st.nextToken());
                }
                it.remove();
            }
        }

        StringBuilder sb = new StringBuilder();
        for (String option: result) {
            sb.append('"');
            sb.append(option);  // won't handle quotes correctly...
            sb.append('"');
            sb.append(' ');
        }

        return sb.toString();
    }

    private java.util.List<String> toStringList(File[] list) {
        // Each File becomes its toString form; the returned ArrayList can be modified by the
        // caller.
        String[] paths = new String[list.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = list[i].toString();
        }
        return new ArrayList<String>(Arrays.asList(paths));
    }

    /** Resolve the given path into a Java home directory as specified in the
        JVM configuration. If the path cannot be resolved into a usable JVM,
        return null. */
    private String resolveJavaHome(File path) {
        File canonicalPath;
        try {
            // Canonical forms make different spellings of one directory, such as through ".." or a
            // link, compare equal.
            canonicalPath = path.getCanonicalFile();
        } catch (IOException ex) {
            return null;
        }
        AppContext appContext = AppContext.getInstance();
        List<JdkInstall> jdkList = appContext.getGeneralSettings().getJdkInstalls();
        // A configured JDK whose home cannot be canonicalized is skipped rather than failing the
        // lookup.
        for (JdkInstall jdkInstall: jdkList) {
            File javaDir;
            try {
                javaDir = new File(jdkInstall.getJavaHome()).getCanonicalFile();
            } catch (IOException ex) {
                continue;
            }
            if (canonicalPath.equals(javaDir)) {
                // The stored string is returned, so a matching entry is reused instead of being
                // added twice.
                return jdkInstall.getJavaHome();
            }
        }

        JdkInstall jdkInstall;
        try {
            jdkInstall = findJvm(path);
        } catch (JvmException ex) {
            return null;
        }

        // Only a newly found JVM is added and saved; a lookup that matches an existing entry
        // changes no settings.
        jdkInstall.setSettingsFile(appContext.getConfigFile());
        jdkList.add(jdkInstall);
        appContext.save();

        return jdkInstall.getJavaHome();
    }

    /** Look for a JVM installed at the given path. If the path points to a
        JRE, check if there is a JDK in the parent folder. If the path does not
        point to a usable installation, throw an exception that describes the
        problem. */
    private JdkInstall findJvm(File initialPath) throws JvmException {
        JdkInstall jdkInstall = new JdkInstall();
        // Example: for /opt/jdk/jre the parent /opt/jdk is checked first; if it is not valid, the
        // jre directory itself is checked below. The same JdkInstall is reused, so its Java home
        // is overwritten.
        if (initialPath.getName().equalsIgnoreCase("jre")) {
            jdkInstall.setJavaHome(initialPath.getParentFile().toString());
            JvmChecker jvmChecker = checkJvm(jdkInstall);
            if (jvmChecker.isValid()) {
                return jdkInstall;
            }
        }

        // A missing path is reported before the checker is run on it.
        if (!initialPath.isDirectory()) {
            throw new JvmException(initialPath.toString() + " cannot be found");
        }

        jdkInstall.setJavaHome(initialPath.toString());
        JvmChecker jvmChecker = checkJvm(jdkInstall);
        if (jvmChecker.isValid()) {
            return jdkInstall;
        } else {
            throw new JvmException(initialPath.toString() + " is not a usable JVM");
        }
    }

    private JvmChecker checkJvm(JdkInstall jdkInstall) {
        JvmChecker jvmChecker = new JvmChecker(jdkInstall, false);
        // Silent so the check shows no dialogs; the outcome is read afterwards through isValid.
        jvmChecker.setSilent(true);
        jvmChecker.run();
        return jvmChecker;
    }
}
