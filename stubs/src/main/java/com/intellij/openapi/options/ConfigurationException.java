package com.intellij.openapi.options;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// settings that an editor can't apply.
public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
