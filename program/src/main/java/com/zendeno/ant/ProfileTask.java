package com.zendeno.ant;

import com.zendeno.agent.AgentEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Main;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.CommandlineJava;
import org.apache.tools.ant.types.Environment;
import org.apache.tools.ant.types.Path;

public class ProfileTask extends Java {

    private static final String OUTPUT_PREFIX = "VMARGS: ";
    private static final String PARAM_PLACEHOLDER = "${PARAM}";
    private static final String VERSION_PREFIX = "version ";

    private boolean useInterpreted;
    private File configFile;
    private boolean offline;
    private boolean nowait;
    private int sessionId;
    private int port;

    private File argumentsExecutable;
    private File agentDir;

    public void init() throws BuildException {
        super.init();
        String antVersion = Main.getAntVersion();
        int pos = antVersion.indexOf(VERSION_PREFIX);
        if (pos > -1) {
            antVersion = antVersion.substring(pos + VERSION_PREFIX.length()).trim();
        }
        if (antVersion.startsWith("1.") &&
                (antVersion.charAt(3) < '\u0006' ||
                        antVersion.startsWith("1.6.2") ||
                        antVersion.startsWith("1.6.1") ||
                        antVersion.startsWith("1.6.0"))) {
            throw new BuildException("The profile task requires at least ant 1.6.3");
        }

        agentDir = AgentEnvironment.getAgentBaseDir();
        if (!AgentEnvironment.isLoadedFromJAR()) {
            agentDir = new File(agentDir.getParentFile().getParentFile(), "dist/bin");
        }
        if (AgentEnvironment.isWindows()) {
            argumentsExecutable = new File(agentDir, "helper/arguments.exe");
            if (!argumentsExecutable.isFile()) {
                argumentsExecutable = new File(agentDir, "arguments.exe");
            }
        } else {
            argumentsExecutable = new File(agentDir, "helper/arguments");
            if (!argumentsExecutable.isFile()) {
                argumentsExecutable = new File(agentDir, "arguments");
            }
        }
        if (!argumentsExecutable.exists()) {
            throw new BuildException("The executable " + argumentsExecutable + " does not exist");
        }
    }

    public boolean isUseInterpreted() {
        return useInterpreted;
    }

    public void setUseInterpreted(boolean useInterpreted) {
        this.useInterpreted = useInterpreted;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isNowait() {
        return nowait;
    }

    public void setNowait(boolean nowait) {
        this.nowait = nowait;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public File getConfigFile() {
        return configFile;
    }

    public void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    public int executeJava() throws BuildException {
        setFork(true);
        if (offline && nowait) {
            throw new BuildException("offline and nowait cannot be specified together.");
        }
        if ((!offline && !nowait) || sessionId != 0) {
            CommandlineJava commandLine = getCommandLine();
            String javaExecutable = commandLine.getVmCommand().getExecutable();
            File jvmDir = new File(javaExecutable).getParentFile().getParentFile();
            getProject().log("Checking VM parameters required for profiling JRE at: " + jvmDir, Project.MSG_INFO);
            String vmArgs = queryVmArgs(jvmDir);
            String[] vmParams = applyParam(vmArgs, buildAgentOptions());
            getProject().log("profiling VM parameters: " + Arrays.asList(vmParams));
            for (String vmParam : vmParams) {
                Commandline.Argument jvmArgElem = this.createJvmarg();
                jvmArgElem.setValue(vmParam);
            }

            Commandline.Argument jvmArgElem = this.createJvmarg();
            File agentJar = new File(agentDir, "agent.jar");
            String bootClassPathAddition = "-Xbootclasspath/a:" + agentJar.getPath();
            jvmArgElem.setValue(bootClassPathAddition);
            getProject().log("bootclasspath addition: " + bootClassPathAddition);

            File nativeLibPath = new File(agentDir, AgentEnvironment.getPlatformDescriptor());
            Environment.Variable libraryPathVar = buildLibraryPathVariable(nativeLibPath);
            getProject().log("native library path: " + nativeLibPath.getPath());
            this.addEnv(libraryPathVar);

            return super.executeJava();
        } else {
            throw new BuildException("a session id must be specified if offline or nowait is specified.");
        }
    }

    private Environment.Variable buildLibraryPathVariable(File nativeLibPath) {
        // get system environment variables
        Vector<String> envVars = Execute.getProcEnvironment();

        Environment.Variable libraryPath = new Environment.Variable();
        final String libPathVarName = AgentEnvironment.getLibraryPathVariableName();
        libraryPath.setKey(libPathVarName);
        Path path = new Path(getProject());
        // put the native library path first
        path.setLocation(nativeLibPath);
        final String libPathPrefix = libPathVarName + "=";
        for (String envVar : envVars) {
            if (envVar.toUpperCase().startsWith(libPathPrefix)) {
                path.append(new Path(getProject(), envVar.substring(libPathPrefix.length())));
                // the entry is in the format NAME=..., the name may differ in case,
                // so we use the name that's actually present
                libraryPath.setKey(envVar.substring(0, envVar.indexOf('=')));
            }
        }
        libraryPath.setPath(path);
        return libraryPath;
    }

    private String buildAgentOptions() {
        StringBuffer buf = new StringBuffer();
        if (port > 0) {
            appendSeparator(buf);
            buf.append("port=");
            buf.append(port);
        }
        if (offline) {
            appendSeparator(buf);
            buf.append("offline");
        }
        if (nowait) {
            appendSeparator(buf);
            buf.append("nowait");
        }
        if (offline || nowait) {
            appendSeparator(buf);
            buf.append("id=");
            buf.append(sessionId);
        }
        if (configFile != null && configFile.getPath().length() > 0) {
            appendSeparator(buf);
            buf.append("config=");
            buf.append(configFile.getPath());
        }
        return buf.toString();
    }

    private void appendSeparator(StringBuffer buf) {
        if (buf.length() > 0) {
            buf.append(',');
        }
    }

    private String[] applyParam(String vmArgs, String param) {
        String[] vmParams = Commandline.translateCommandline(vmArgs);
        for (int i = 0; i < vmParams.length; i++) {
            int pos = vmParams[i].indexOf(PARAM_PLACEHOLDER);
            if (pos > -1) {
                StringBuilder buf = new StringBuilder();
                if (param.length() > 0) {
                    buf.append(vmParams[i].substring(0, pos));
                    buf.append(param);
                } else {
                    buf.append(vmParams[i].substring(0, pos - 1));
                }
                buf.append(vmParams[i].substring(pos + PARAM_PLACEHOLDER.length()));
                vmParams[i] = buf.toString();
            }
        }
        return vmParams;
    }

    private String queryVmArgs(File jvmDir) {
        String[] command = buildQueryCommand(jvmDir);
        Process process;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (IOException ex) {
            throw createError();
        }
        try {
            process.waitFor();
        } catch (InterruptedException ex) {
            // ignore, assume we're done
        }
        if (process.exitValue() != 0) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    getProject().log(line, Project.MSG_ERR);
                }
                throw createError();
            } catch (IOException ex) {
                throw createError();
            }
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(OUTPUT_PREFIX)) {
                    return line.substring(OUTPUT_PREFIX.length());
                }
            }
        } catch (IOException ex) {
            // error below
        }
        throw createError();
    }

    private BuildException createError() {
        return new BuildException("Error when executing " + argumentsExecutable.getPath());
    }

    private String[] buildQueryCommand(File jvmDir) throws BuildException {
        List<String> command = new ArrayList<String>();
        if (!AgentEnvironment.isWindows()) {
            command.add("/bin/sh");
        }
        command.add(argumentsExecutable.getPath());
        command.add("local");
        command.add("-usecache");
        command.add(jvmDir.getPath());
        command.add(toBoolString(useInterpreted));
        return command.toArray(new String[command.size()]);
    }

    private String toBoolString(boolean boolValue) {
        return boolValue ? "true" : "false";
    }

}
