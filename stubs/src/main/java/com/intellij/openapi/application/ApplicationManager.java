package com.intellij.openapi.application;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// where the running application is found.
public class ApplicationManager {
    private static volatile Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application anApplication) {
        application = anApplication;
    }
}
