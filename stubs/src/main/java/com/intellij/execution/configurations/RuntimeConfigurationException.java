package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a run configuration's settings that can't be run.
public class RuntimeConfigurationException extends ConfigurationException {
    public RuntimeConfigurationException(String message) {
        super(message);
    }
}
