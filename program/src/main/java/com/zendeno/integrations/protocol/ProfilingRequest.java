package com.zendeno.integrations.protocol;

import java.io.File;

/**
 * Asks ZendeNo to start an application from the IDE with profiling.
 */
public class ProfilingRequest extends AbstractProfilingRequest {

    private final String sessionName;
    private final File[] sourcePath;
    private final File[] classPath;
    private final String mainClassOrJar;
    private final String arguments;
    private final String jvmArguments;
    private final File workingDirectory;
    private final File javaHome;

    /**
     * @param aWorkingDirectory the working directory, or null for ZendeNo's own
     */
    public ProfilingRequest(boolean aNewWindow, String aSessionName, File[] aSourcePath, File[] aClassPath,
                            String aMainClassOrJar, String anArguments, String aJvmArguments, File aWorkingDirectory,
                            File aJavaHome, String anExternalKey) {
        super(aNewWindow, anExternalKey);
        sessionName = aSessionName;
        // The arrays are kept as given, not copied; changing them later changes what is sent.
        sourcePath = aSourcePath;
        classPath = aClassPath;
        mainClassOrJar = aMainClassOrJar;
        // The arguments and JVM arguments travel as one string each; nothing here splits them.
        arguments = anArguments;
        jvmArguments = aJvmArguments;
        // May be null, in which case ZendeNo uses its own working directory.
        workingDirectory = aWorkingDirectory;
        javaHome = aJavaHome;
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

    public String getMainClassOrJar() {
        return mainClassOrJar;
    }

    public String getArguments() {
        return arguments;
    }

    public String getJVMArguments() {
        return jvmArguments;
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    public File getJavaHome() {
        return javaHome;
    }
}
