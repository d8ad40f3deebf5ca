package com.zendeno.integrations.protocol;

import com.zendeno.integrations.dialogs.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Handles communication between an IDE and ZendeNo and management of the ZendeNo process.
 */
public class Connector {

    public static int PROTOCOL_VERSION = 5;

    /**
     * The command line switch to start ZendeNo in GUI mode, for connecting to a profiled VM that was started
     * separately.
     */
    public static final String CONNECT_PARAMETER = "-connect";

    /**
     * The lowest port number that ZendeNo will use to communicate with the IDE.
     */
    private static final int PORT_RANGE_START = 31000;

    /**
     * The highest port number that ZendeNo will use to communicate with the IDE.
     */
    private static final int PORT_RANGE_END = 32999;

    /**
     * The lowest port number that ZendeNo will use to communicate with a remote IDE.
     */
    private static final int PORT_RANGE_START_EXTERNAL = 33000;

    /**
     * The highest port number that ZendeNo will use to communicate with a remote IDE.
     */
    private static final int PORT_RANGE_END_EXTERNAL = 34999;

    private static final String VMARGS_MARKER = "VMARGS: ";

    private static final String SHELL_EXECUTABLE = "/bin/sh";

    /**
     * The executable that is run to obtain available JVMs and JVM information.
     */
    private static final String ARGUMENTS_EXECUTABLE_NAME = "arguments";

    private static final String HELPER_SUBDIR = "helper";

    /**
     * Seeded with the current time so that separate runs probe different ports.
     */
    private static final Random portRandom = new Random(System.currentTimeMillis());

    /**
     * Returns an unused port number.
     */
    public static int findUnusedPort() {
        return findUnusedPort(true);
    }

    private static int findUnusedPort(boolean aExternal) {
        int start, end;
        if (aExternal) {
            start = PORT_RANGE_START_EXTERNAL;
            end = PORT_RANGE_END_EXTERNAL;
        } else {
            start = PORT_RANGE_START;
            end = PORT_RANGE_END;
        }
        // At most 100 random attempts; -1 signals that none could be bound.
        for (int i = 0; i < 100; i++) {
            ServerSocket ssock = null;
            // nextFloat is in [0, 1), so the port lies in [start, end - 1]. With 31000 and 32999
            // that is 31000 to 32998.
            int port = (int) (portRandom.nextFloat() * (end - start)) + start;
            try {
                // On Windows and Mac OS the probe binds to loopback only; elsewhere it binds on
                // all interfaces.
                if (Platform.isWindows() || Platform.isMacOs()) {
                    // On Windows and Mac OS, bind to localhost and use SO_REUSEADDR
                    ssock = new ServerSocket();
                    ssock.bind(new InetSocketAddress("127.0.0.1", port));
                    ssock.setReuseAddress(true);
                    // The probe socket is closed in the finally block, so only a number that was
                    // free at that moment is returned, not a held socket.
                    return ssock.getLocalPort();
                } else {
                    ssock = new ServerSocket(port);
                    return port;
                }
            } catch (IOException e) {
                // port in use, try another one
            } finally {
                if (ssock != null) {
                    try {
                        ssock.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The executable that is used to connect to ZendeNo or to profile a VM.
     */
    private String zendenoExecutable;

    /**
     * Path to arguments executable
     */
    private String argumentsExecutable;

    /**
     * The handler that errors are reported to
     */
    private ZendeNoErrorHandler errorHandler;

    /**
     * The socket that connects to ZendeNo.
     */
    private Socket socket;

    private ObjectInputStream socketIn;
    private ObjectOutputStream socketOut;

    private Process process;

    private NavigationHandler navigationHandler;
    private BytecodeNavigationHandler bytecodeNavigationHandler;
    private CancelHandler cancelHandler;

    /**
     * Handlers are run from the communication thread when ZendeNo sends a ping or a cancel.
     */
    private List<CleanupHandler> cleanupHandlers = new ArrayList<CleanupHandler>();

    public Connector(ZendeNoErrorHandler anErrorHandler, NavigationHandler aNavigationHandler,
                     BytecodeNavigationHandler aBytecodeNavigationHandler, CancelHandler aCancelHandler) {
        setErrorHandler(anErrorHandler);
        setNavigationHandler(aNavigationHandler);
        setBytecodeNavigationHandler(aBytecodeNavigationHandler);
        setCancelHandler(aCancelHandler);
    }

    public Connector(ZendeNoErrorHandler anErrorHandler, NavigationHandler aNavigationHandler) {
        this(anErrorHandler, aNavigationHandler, null, null);
    }

    public Connector(ZendeNoErrorHandler anErrorHandler) {
        this(anErrorHandler, null, null, null);
    }

    /**
     * Returns the path to the ZendeNo executable.
     */
    public String getZendenoExecutable() {
        return zendenoExecutable;
    }

    /**
     * Sets the path to the ZendeNo executable.
     */
    public void setZendenoExecutable(String aZendenoExecutable) {
        if (aZendenoExecutable == null) {
            // Clearing the executable also clears the helper path.
            argumentsExecutable = null;
        } else {
            // An application bundle directory is resolved to its start script. If neither location
            // holds the script, the directory path is kept.
            if (Platform.isMacOs()) {
                File f = new File(aZendenoExecutable);
                if (f.isDirectory()) {
                    File s = new File(f, "Contents/Resources/app/bin/macos/zendeno.sh");
                    if (s.isFile()) {
                        aZendenoExecutable = s.getAbsolutePath();
                    } else {
                        // Alternative location of the start script
                        s = new File(f.getParentFile(), "macos/zendeno.sh");
                        if (s.isFile()) {
                            aZendenoExecutable = s.getAbsolutePath();
                        }
                    }
                }
            }
            // The suffix is matched case-insensitively, so "Bin\ZendeNo.EXE" leads to
            // "arguments.exe".
            String extension = aZendenoExecutable.trim().toLowerCase().endsWith(".exe") ? ".exe" : "";
            File binDir = new File(aZendenoExecutable).getParentFile();
            // For ".../bin/macos/zendeno.sh" this moves up to bin, so the helper is looked for in
            // bin/helper.
            if (Platform.isMacOs()) {
                // On Mac OS, a different location is used
                binDir = binDir.getParentFile();
            }
            File zendenoDir = binDir;
            binDir = new File(binDir, HELPER_SUBDIR);
            File argumentsFile = new File(binDir, ARGUMENTS_EXECUTABLE_NAME + extension);
            // The fallback path is stored without checking that it exists.
            if (!argumentsFile.isFile()) {
                // Fall back to the arguments executable next to the ZendeNo executable
                argumentsFile = new File(zendenoDir, ARGUMENTS_EXECUTABLE_NAME + extension);
            }
            argumentsExecutable = argumentsFile.getPath();
        }
        zendenoExecutable = aZendenoExecutable;
    }

    /**
     * Returns the error handler.
     */
    public ZendeNoErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Sets the error handler.
     */
    public void setErrorHandler(ZendeNoErrorHandler anErrorHandler) {
        if (anErrorHandler == null) {
            throw new IllegalArgumentException("errorHandler must not be null");
        }
        this.errorHandler = anErrorHandler;
    }

    /**
     * Returns the navigation handler if set.
     */
    public NavigationHandler getNavigationHandler() {
        return navigationHandler;
    }

    /**
     * Sets the navigation handler. If null is passed, ZendeNo will not be able to navigate to methods.
     */
    public void setNavigationHandler(NavigationHandler aNavigationHandler) {
        this.navigationHandler = aNavigationHandler;
    }

    /**
     * Returns the bytecode navigation handler if set.
     */
    public BytecodeNavigationHandler getBytecodeNavigationHandler() {
        return bytecodeNavigationHandler;
    }

    /**
     * Sets the bytecode navigation handler.
     */
    public void setBytecodeNavigationHandler(BytecodeNavigationHandler aBytecodeNavigationHandler) {
        this.bytecodeNavigationHandler = aBytecodeNavigationHandler;
    }

    /**
     * Returns the cancel handler.
     */
    public CancelHandler getCancelHandler() {
        return cancelHandler;
    }

    /**
     * Sets the cancel handler.
     */
    public void setCancelHandler(CancelHandler aCancelHandler) {
        this.cancelHandler = aCancelHandler;
    }

    /**
     * Adds a cleanup handler.
     */
    public void addCleanupHandler(CleanupHandler aHandler) {
        cleanupHandlers.add(aHandler);
    }

    /**
     * Returns the process that was last started by this connector.
     * If null, no process has been started yet.
     */
    public Process getProcess() {
        return process;
    }

    /**
     * Starts ZendeNo in GUI mode, or sends the request to an already running instance of ZendeNo.
     */
    public void sendProfilingRequest(AbstractProfilingRequest aRequest) {
        sendProfilingRequest(aRequest, true);
    }

    /**
     * Returns whether there is an open connection to ZendeNo and a ping message can still be sent over it.
     */
    public boolean isConnected() {
        // Side effect: every call sends a PingRequest. Only a failed write is detected, not a
        // missing reply.
        if (socket != null) {
            try {
                socketOut.writeObject(new PingRequest());
            } catch (IOException e) {
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * Executes <code>arguments local</code> and returns the parameters that enable the profiling agent.
     *
     * @param aAdditionalParameters additional parameters that should be passed to the JVM.
     * @return the profiling parameters or null if an error occurred.
     */
    public String queryProfilingParameters(String aAdditionalParameters) {
        if (Platform.isMacOs()) {
            // On Mac OS no helper is run, and aAdditionalParameters is not used.
            return getProfilingParametersOnMac();
        } else {
            return invokeArgumentsHelper(new String[]{"local", aAdditionalParameters, "false", "false"});
        }
    }

    private String getProfilingParametersOnMac() {
        if (checkZendeNoExecutable()) {
            File scriptDir = new File(zendenoExecutable).getParentFile();
            if (scriptDir != null) {
                // Accepts a script either inside a "macos" directory or in its parent.
                if (!scriptDir.getName().equals("macos")) {
                    scriptDir = new File(scriptDir, "macos");
                }
                String profilingParameters = "-agentpath:" + scriptDir.getAbsolutePath() + "/libjprofilerti.jnilib=${PARAM}";
                // The whole option is quoted when the path contains a space; ${PARAM} is left as
                // written.
                if (profilingParameters.indexOf(' ') > -1) {
                    profilingParameters = '"' + profilingParameters + '"';
                }
                return profilingParameters;
            }
        }
        return null;
    }

    /**
     * Executes <code>arguments remote</code> and returns the parameters that enable the profiling agent.
     *
     * @param aHost                   the host of the remote VM
     * @param aPort                   the port of the remote VM
     * @param aAuthorizationKey       the authorization key
     * @param aIsServer               if the parameters start ZendeNo in server or client mode
     * @param omitSecondaryParameters whether secondary parameters are omitted
     * @return the profiling parameters or null if an error occurred.
     */
    public String queryProfilingParameters(String aHost, String aPort, String aAuthorizationKey, boolean aIsServer,
                                           boolean omitSecondaryParameters) {
        // The helper reads these arguments by position, so their order must not change.
        return invokeArgumentsHelper(new String[]{"remote", aHost, aPort, aAuthorizationKey,
                getBooleanString(aIsServer), getBooleanString(omitSecondaryParameters), "false", "false"});
    }

    /**
     * Invokes the arguments helper with the given arguments. The first argument determines the type of query that is
     * performed.
     *
     * @param aCommandArray the arguments that are passed to the arguments helper
     * @return the profiling parameters
     */
    private String invokeArgumentsHelper(String[] aCommandArray) {
        if (!checkZendeNoExecutable()) {
            return null;
        }
        // Overwrites the field, so getProcess also returns the helper process.
        process = startProcess(argumentsExecutable, aCommandArray, "ZendeNo VM parameters helper");
        if (process == null) {
            return null;
        }
        List<String> outLines = new ArrayList<String>();
        ArrayList<String> errLines = new ArrayList<String>();
        // Both streams are drained on their own threads before waitFor, so the helper cannot stall
        // on a full pipe buffer.
        Thread errThread = redirectOutput(errLines, process.getErrorStream());
        Thread outThread = redirectOutput(outLines, process.getInputStream());
        try {
            process.waitFor();
            outThread.join();
            errThread.join();
        } catch (InterruptedException e) {
            // ignore
        }
        if (process.exitValue() != 0) {
            StringBuffer errMsg = new StringBuffer("An error occurred when trying to obtain information about the " +
                    "selected JVM:\n");
            appendLines(outLines, errMsg);
            appendLines(errLines, errMsg);
            showError(errMsg.toString(), null);
            return null;
        }
        // The first line that starts with the marker wins. For example, "VMARGS: -agentpath:x"
        // yields "-agentpath:x".
        for (String line : outLines) {
            if (line.startsWith(VMARGS_MARKER)) {
                return line.substring(VMARGS_MARKER.length());
            }
        }
        showError("Error when reading output of ZendeNo VM parameters helper", new Exception());
        return null;
    }

    /**
     * Appends the lines in aLines to aBuffer.
     */
    private void appendLines(List<String> aLines, StringBuffer aBuffer) {
        if (!aLines.isEmpty()) {
            aBuffer.append('\n');
            for (String line : aLines) {
                aBuffer.append(line);
                aBuffer.append('\n');
            }
        }
    }

    /**
     * Starts a new thread that reads from aInput and appends all lines to aOutput. If aOutput is null, aInput is
     * read but ignored.
     *
     * @return the thread
     */
    private Thread redirectOutput(final List<String> aOutput, final InputStream aInput) {
        // Lines are added on this thread; callers read the list only after join.
        Thread thread = new Thread() {
            public void run() {
                BufferedReader reader = new BufferedReader(new InputStreamReader(aInput));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (aOutput != null) {
                            aOutput.add(line);
                        }
                    }
                } catch (IOException ex) {
                    // ignore
                }
            }
        };
        thread.start();
        return thread;
    }

    /**
     * Without a socket, ZendeNo is started on a free local port and connected asynchronously.
     * Otherwise the request goes over the existing connection.
     */
    private void sendProfilingRequest(AbstractProfilingRequest aRequest, boolean aTryAgain) {
        if (socket == null) {
            int port = findUnusedPort(false);
            if (port == -1) {
                showError("Could not find an unused local port", new Exception());
                return;
            }
            if (!startZendeNo(port)) {
                return;
            }
            // Returns before the request is delivered; connection errors surface through the error
            // handler.
            startCommunicationLoop(aRequest, aTryAgain, port);
        } else {
            writeRequest(aRequest, aTryAgain);
        }
    }

    /**
     * Starts a separate thread that connects to ZendeNo, writes the request and then reads requests from ZendeNo.
     */
    private void startCommunicationLoop(final AbstractProfilingRequest aRequest, final boolean aTryAgain,
                                        final int aPort) {
        new Thread() {
            public void run() {
                if (!initCommunication(aPort)) {
                    return;
                }
                if (writeRequest(aRequest, aTryAgain)) {
                    readZendeNoRequests();
                }
            }
        }.start();
    }

    private boolean checkZendeNoExecutable() {
        if (zendenoExecutable == null) {
            showError("ZendeNo executable is null", new NullPointerException());
            return false;
        }
        if (!new File(zendenoExecutable).exists()) {
            showError("ZendeNo executable not found.", new FileNotFoundException(zendenoExecutable));
            return false;
        }
        return true;
    }

    private Process startProcess(String anExecutable, String[] aCommandArray, String aShortName) {
        String[] commandArray;
        // Executables without .exe are run through /bin/sh, so scripts need no execute permission.
        // The working directory is the executable's directory.
        if (anExecutable.endsWith(".exe")) {
            commandArray = new String[1 + aCommandArray.length];
            commandArray[0] = anExecutable;
            System.arraycopy(aCommandArray, 0, commandArray, 1, aCommandArray.length);
        } else {
            if (!new File(SHELL_EXECUTABLE).exists()) {
                showError("Shell executable not found.", new FileNotFoundException(SHELL_EXECUTABLE));
                return null;
            }
            commandArray = new String[2 + aCommandArray.length];
            commandArray[0] = SHELL_EXECUTABLE;
            commandArray[1] = anExecutable;
            System.arraycopy(aCommandArray, 0, commandArray, 2, aCommandArray.length);
        }
        File zendenoDir = new File(anExecutable).getParentFile();
        try {
            return Runtime.getRuntime().exec(commandArray, null, zendenoDir);
        } catch (IOException e) {
            showError("Could not start " + aShortName, e);
            return null;
        }
    }

    /**
     * Starts the ZendeNo process for integration with an IDE.
     */
    private boolean startZendeNo(int anInterprocessCommPort) {
        if (!checkZendeNoExecutable()) {
            return false;
        }
        process = startProcess(zendenoExecutable, new String[]{CONNECT_PARAMETER,
                String.valueOf(anInterprocessCommPort)}, "ZendeNo");
        if (process != null) {
            // Drain the output streams of the process
            redirectOutput(null, process.getInputStream());
            // Output is discarded but read, so the process never blocks on a full pipe.
            redirectOutput(null, process.getErrorStream());
        }
        return process != null;
    }

    private boolean connect(int port) {
        ServerSocket serverSocket;
        try {
            // Listens on loopback only, and ZendeNo connects back to this port. accept blocks the
            // communication thread until that happens.
            serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            showError("Could not create server socket on port " + port, e);
            return false;
        }
        try {
            socket = serverSocket.accept();
            // The output stream is created first because the ObjectInputStream constructor blocks
            // until it reads the peer's stream header. Opening the input first on both ends would
            // leave each side waiting.
            socketOut = new ObjectOutputStream(socket.getOutputStream());
            socketIn = new ObjectInputStream(socket.getInputStream());
        } catch (IOException e) {
            showError("Error accepting socket", e);
            return false;
        }
        return true;
    }

    private boolean initCommunication(int port) {
        if (!connect(port)) {
            return false;
        }
        try {
            // Handshake order that ZendeNo must mirror: version out, a Boolean acceptance in, then
            // one flag each for navigation and bytecode navigation support. A false reply ends the
            // setup without an error message.
            socketOut.writeObject(PROTOCOL_VERSION);
            if (!((Boolean) socketIn.readObject())) {
                return false;
            }
            socketOut.writeObject(navigationHandler != null ? Boolean.TRUE : Boolean.FALSE);
            socketOut.writeObject(bytecodeNavigationHandler != null ? Boolean.TRUE : Boolean.FALSE);
        } catch (Exception e) {
            showError("Could not connect to ZendeNo", e);
            return false;
        }
        return true;
    }

    /**
     * On a failed write the socket is dropped. With aTryAgain a new ZendeNo process is started
     * once; a second failure is reported.
     */
    private boolean writeRequest(AbstractProfilingRequest aRequest, boolean aTryAgain) {
        try {
            socketOut.writeObject(aRequest);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException e1) {
                // ignore
            }
            socket = null;
            if (aTryAgain) {
                // Try again with a new ZendeNo connection
                sendProfilingRequest(aRequest, false);
            } else {
                showError("Could not connect to ZendeNo", e);
            }
            return false;
        }
        return true;
    }

    /**
     * Reads and handles requests from ZendeNo.
     */
    private void readZendeNoRequests() {
        // Runs until any IOException, such as the socket closing, which ends the loop without a
        // message.
        while (true) {
            try {
                Object request = socketIn.readObject();
                // Requests of any other type are read and ignored.
                if (request instanceof NavigationRequest) {
                    NavigationRequest nreq = (NavigationRequest) request;
                    boolean navigated;
                    if (nreq.isBytecode()) {
                        navigated = navigateToBytecode(nreq);
                    } else {
                        navigated = navigateTo(nreq);
                    }
                    if (!navigated) {
                        socketOut.writeObject(new ShowErrorRequest("The IDE could not locate the selected class."));
                    }
                } else if (request instanceof CancelRequest) {
                    cancel((CancelRequest) request);
                } else if (request instanceof PingRequest) {
                    // A PingRequest from ZendeNo runs the cleanup handlers.
                    cleanup();
                }
            } catch (InvalidClassException e) {
                showError("ZendeNo version does not match plugin version", e);
                return;
            } catch (ClassNotFoundException e) {
                showError("Could not deserialize request class", e);
                return;
            } catch (IOException e) {
                return;
            }
        }
    }

    private void cleanup() {
        for (CleanupHandler handler : cleanupHandlers) {
            try {
                handler.cleanup();
            } catch (Exception ex) {
                showError("Internal error", ex);
            }
        }
        // Each handler runs once; it must be added again to take part in the next cleanup.
        cleanupHandlers.clear();
    }

    /**
     * Failures in the error handler are swallowed, so reporting can never end the read loop.
     */
    private void showError(String aMessage, Exception aCause) {
        try {
            errorHandler.showError(aMessage, aCause);
        } catch (Exception ex) {
            // ignore
        }
    }

    private boolean navigateTo(NavigationRequest aRequest) {
        if (navigationHandler != null) {
            try {
                return navigationHandler.navigateTo(aRequest);
            } catch (Exception ex) {
                showError("Internal error", ex);
            }
        }
        return false;
    }

    private boolean navigateToBytecode(NavigationRequest aRequest) {
        if (bytecodeNavigationHandler != null) {
            try {
                return bytecodeNavigationHandler.navigateToBytecode(aRequest);
            } catch (Exception ex) {
                showError("Internal error", ex);
            }
        }
        return false;
    }

    private void cancel(CancelRequest aRequest) {
        if (cancelHandler != null) {
            try {
                // Cleanup runs before the canceled callback, and only when a cancel handler is
                // set.
                cleanup();
                cancelHandler.canceled(aRequest.getProfilingRequestId());
            } catch (Exception ex) {
                showError("Internal error", ex);
            }
        }
    }

    private String getBooleanString(boolean aBool) {
        return aBool ? "true" : "false";
    }

}
