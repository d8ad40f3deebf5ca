/*
 * Runs the session's user-defined start and stop commands as external processes. launch() splits
 * the start command into arguments and starts it in the directory of its executable. stop() runs
 * the stop command once per launch, behind a wait dialog. Both take the working directory from the
 * command's leading executable path, whether quoted or not.
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.WaitRunner;
import com.welneria.framework.io.StreamReader;
import com.welneria.framework.util.StringUtil;
import com.zendeno.common.Platform;
import com.zendeno.session.SessionConfig;
import com.zendeno.frontend.process.ProcessStarter;

import javax.swing.JOptionPane;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalCommandRunner {
    private static final Pattern QUOTED_PATH_PATTERN = Pattern.compile("^\"([^\"]+)\"");

    private FrontendWindow owner;
    /**
     * Makes repeated stop() calls run the stop command only once; launch() resets it for the next
     * run.
     */
    private boolean stopRequested = false;

    public ExternalCommandRunner(FrontendWindow owner) {
        this.owner = owner;
    }

    public Process launch(SessionConfig sessionConfig) {
        stopRequested = false;
        String command = sessionConfig.getStartCommand();
        // Null when the executable has no directory part, such as a bare program name;
        // ProcessStarter then gets null as directory.
        File directory = parseExecutableDir(command);
        List<String> commandList = new ArrayList<>();
        StringUtil.splitArguments(commandList, command);
        return ProcessStarter.start(commandList.toArray(new String[commandList.size()]), null, directory, owner);
    }

    public void stop() {
        if (stopRequested)
            return;

        stopRequested = true;
        WaitRunner.callQuietly(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                executeStopCommand();
                return null;
            }
        }, "Executing stop command ...", owner.getFrame());
    }

    private void executeStopCommand() {
        String stopCommand = owner.getSessionConfig().getStopCommand();
        File executableDir = parseExecutableDir(stopCommand);
        try {
            Thread.sleep(300);
            String[] commandArgs;
            // On Windows the whole command goes through ProcessStarter.toCommandLine as one
            // string. Elsewhere the split words follow /bin/sh, so the shell runs the command's
            // first word as a script with the rest as its arguments.
            if (Platform.CURRENT.isWindows()) {
                commandArgs = new String[] { ProcessStarter.toCommandLine(stopCommand) };
            }
            else {
                List<String> commandList = new ArrayList<>();
                commandList.add("/bin/sh");
                StringUtil.splitArguments(commandList, stopCommand);
                commandArgs = commandList.toArray(new String[commandList.size()]);
            }
            final Process p;
            // Falls back to the current working directory when the parsed directory is null or
            // does not exist.
            if (executableDir != null && executableDir.exists())
                p = Runtime.getRuntime().exec(commandArgs, null, executableDir);
            else
                p = Runtime.getRuntime().exec(commandArgs);
            // The command's output is read to its end, so that a full pipe does not block it.
            new StreamReader(p.getInputStream(), new StringBuffer(), false).start();
            new StreamReader(p.getErrorStream(), new StringBuffer(), false).start();
            // Closing stdin gives the command end-of-file at once, so a command that reads input
            // does not keep waitFor blocked.
            p.getOutputStream().close();
            p.waitFor();
        }
        catch (IOException e) {
            FrontendUi.showMessage(owner.getFrame(), "Profiled JVM could not be stopped", "Could not execute the stop command. The error message is:\n"
                                                                                 + StringUtil.wrap(e.getMessage(), 150, "\t"), JOptionPane.ERROR_MESSAGE);
        }
        catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Returns the directory part of the command's executable, taken from a leading double-quoted
     * path or else from the first word up to a space. For "C:\My Tools\stop.bat" -x on Windows
     * this is C:\My Tools. A path without File.separatorChar gives null.
     */
    private File parseExecutableDir(String command) {
        command = command.trim();
        String executablePath;
        Matcher matcher = QUOTED_PATH_PATTERN.matcher(command);
        if (matcher.find()) {
            executablePath = matcher.group(1);
        }
        else {
            int spaceIndex = command.indexOf(' ');
            if (spaceIndex > -1)
                executablePath = command.substring(0, spaceIndex);
            else
                executablePath = command;

        }
        int lastSeparatorPos = executablePath.lastIndexOf(File.separatorChar);
        if (lastSeparatorPos > -1)
            return new File(executablePath.substring(0, lastSeparatorPos));
        return null;
    }
}
