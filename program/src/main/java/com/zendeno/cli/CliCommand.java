package com.zendeno.cli;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Base of the GUI's command line programs (jpanalyze, jpexport, jpcompare): the leading
 * "-option=value" arguments are read first (as the Ant tasks pass them), then the positional
 * arguments, which a subclass takes in {@link #processArguments}, and the options after them;
 * {@link #run} does the work.
 */
public abstract class CliCommand extends CommandLineTool {

    protected static void runCommand(CliCommand command, String[] args) {
        run(command, args);
    }

    protected abstract void run();

    protected abstract void printHelp();

    @Override
    protected void printUsage() {
        printHelp();
    }

    @Override
    protected boolean allowsEmptyArgs() {
        // An empty argument list is not accepted.
        return false;
    }

    @Override
    protected void execute() {
        run();
    }

    /**
     * Reads the options and hands the rest to {@link #processArguments}.
     * @return the arguments that are left
     */
    @Override
    protected LinkedList<String> parseArguments(String[] args) throws IOException {
        LinkedList<String> arguments = super.parseArguments(args);
        // A subclass override sees the list after the base parsing and may take arguments from it
        // before the list is returned.
        processArguments(arguments);
        return arguments;
    }

    /**
     * Reads the options that lead what is left of the arguments.
     */
    protected void processArguments(LinkedList<String> arguments) {
        // putAll means a property read here replaces a value set earlier under the same key.
        getProperties().putAll(parseProperties(arguments));
    }
}
