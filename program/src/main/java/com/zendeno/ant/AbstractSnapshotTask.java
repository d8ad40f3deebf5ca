package com.zendeno.ant;

import com.zendeno.agent.AgentEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;

public abstract class AbstractSnapshotTask extends Task {

    private File executable;
    private File baseDir;
    private String obfuscator;
    private File mappingFile;

    public void init() throws BuildException {
        super.init();

        baseDir = AgentEnvironment.getAgentBaseDir();
        // Outside a JAR the base dir is two levels above the agent base, plus dist/bin; for
        // example, a base of /w/build/classes gives /w/dist/bin.
        if (!AgentEnvironment.isLoadedFromJAR()) {
            baseDir = new File(baseDir.getParentFile().getParentFile(), "dist/bin");
        }
        String executableName = getExecutableName();
        if (AgentEnvironment.isWindows()) {
            executable = new File(baseDir, executableName + ".exe");
        } else {
            executable = new File(baseDir, executableName);
        }
        // A missing tool fails the task during init, not later at execute.
        if (!executable.exists()) {
            throw new BuildException("The executable " + executable + " does not exist");
        }
    }

    protected abstract String getExecutableName();

    protected abstract void buildCommandLine(List<String> command);

    public void setObfuscator(String obfuscator) {
        this.obfuscator = obfuscator;
    }

    public void setMappingFile(File mappingFile) {
        this.mappingFile = mappingFile;
    }

    public void execute() throws BuildException {
        super.execute();
        Execute.runCommand(this, buildArguments());
    }

    private String[] buildArguments() throws BuildException {
        List<String> command = new ArrayList();
        if (!AgentEnvironment.isWindows()) {
            command.add("/bin/sh");
        }
        command.add(executable.getPath());
        if (isObfuscateEnabled()) {
            if (obfuscator != null) {
                command.add(getOption("obfuscator", obfuscator));
                if (mappingFile == null) {
                    throw new BuildException("The \"mappingfile\" attribute has to be specified with together with the \"obfuscator\" attribute");
                }
            }
            if (mappingFile != null) {
                command.add(getOption("mappingfile", mappingFile.getPath()));
            }
        }
        buildCommandLine(command);
        return command.toArray(new String[command.size()]);
    }

    protected boolean isObfuscateEnabled() {
        return true;
    }

    protected String getOption(String name, boolean value) {
        return getOption(name, toBoolString(value));
    }

    protected String getOption(String name, String value) {
        // Adds a leading dash only when the name lacks one: ("retained", "true") gives
        // -retained=true, and ("-x", "1") gives -x=1.
        return (name.startsWith("-") ? "" : "-") + name + "=" + value;
    }

    private String toBoolString(boolean boolValue) {
        return boolValue ? "true" : "false";
    }

}
