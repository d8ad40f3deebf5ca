package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the program's or the JVM's arguments on a command line.
public class ParametersList {
    private final List<String> parameters = new ArrayList<>();

    public void add(String parameter) {
        parameters.add(parameter);
    }

    /**
     * The arguments in one line, those with spaces in quotes.
     */
    public String getParametersString() {
        StringBuilder line = new StringBuilder();
        for (String parameter : parameters) {
            if (line.length() > 0) line.append(' ');
            line.append(parameter.contains(" ") ? '"' + parameter + '"' : parameter);
        }
        return line.toString();
    }
}
