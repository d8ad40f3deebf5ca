package com.zendeno.integrations.protocol;

import java.io.File;

/**
 * Asks ZendeNo to attach to a JVM running on this machine, which the user selects in ZendeNo.
 */
public class AttachProfilingRequest extends AbstractProfilingRequest {

    private final String sessionName;
    private final File[] sourcePath;
    private final File[] classPath;

    public AttachProfilingRequest(boolean aNewWindow, String aSessionName, File[] aSourcePath, File[] aClassPath,
                                  String anExternalKey) {
        // The ids and window choice live in the base class.
        super(aNewWindow, anExternalKey);
        sessionName = aSessionName;
        // The arrays are kept as given, not copied; changing them changes the request.
        sourcePath = aSourcePath;
        classPath = aClassPath;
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
}
