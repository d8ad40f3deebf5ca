package com.intellij.execution.configurations;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathsList;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the command line of a Java program that a run configuration starts.
public class JavaParameters {
    private final PathsList classPath = new PathsList();
    private final ParametersList programParameters = new ParametersList();
    private final ParametersList vmParameters = new ParametersList();
    private Sdk jdk;
    private String mainClass;
    private String workingDirectory;

    public Sdk getJdk() {
        return jdk;
    }

    public void setJdk(Sdk aJdk) {
        jdk = aJdk;
    }

    public String getMainClass() {
        return mainClass;
    }

    public void setMainClass(String aMainClass) {
        mainClass = aMainClass;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(String aWorkingDirectory) {
        workingDirectory = aWorkingDirectory;
    }

    public PathsList getClassPath() {
        return classPath;
    }

    public ParametersList getProgramParametersList() {
        return programParameters;
    }

    public ParametersList getVMParametersList() {
        return vmParameters;
    }
}
