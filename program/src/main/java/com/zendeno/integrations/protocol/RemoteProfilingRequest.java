package com.zendeno.integrations.protocol;

import java.io.File;

/**
 * Asks ZendeNo to connect to a JVM that the IDE started with the profiling agent listening on a host and port.
 */
public class RemoteProfilingRequest extends AbstractProfilingRequest {

    private final String sessionName;
    private final File[] sourcePath;
    private final File[] classPath;
    private final String host;
    private final int port;

    /**
     * @param aHost the host of the profiled JVM, or null for ZendeNo's default
     */
    public RemoteProfilingRequest(boolean aNewWindow, String aSessionName, File[] aSourcePath, File[] aClassPath,
                                  String aHost, int aPort, String anExternalKey) {
        super(aNewWindow, anExternalKey);
        sessionName = aSessionName;
        sourcePath = aSourcePath;
        // The arrays are kept as given, not copied.
        classPath = aClassPath;
        // Null leaves the host to ZendeNo's default.
        host = aHost;
        // The port is not range-checked here.
        port = aPort;
    }

    public String getSessionName() {
        return sessionName;
    }

    public File[] getSourcePath() {
        return sourcePath;
    }

    public File[] getClassPath() {
        return classPath;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
