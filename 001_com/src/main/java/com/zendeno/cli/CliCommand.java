package com.zendeno.cli;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Base of the GUI's command line programs (jpanalyze, jpexport, jpcompare): "-option=value"
 * arguments first, then the positional arguments, which a subclass takes in
 * {@link #processArguments}; {@link #run} does the work.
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
        processArguments(arguments);
        return arguments;
    }

    /**
     * No options are read before the positional arguments that a subclass takes first (jpcompare's
     * snapshot list, which its list file option may replace); {@link #processArguments} reads them.
     */
    @Override
    protected void storeProperties(LinkedList<String> argList) {
        super.storeProperties(new LinkedList<String>());
    }

    /**
     * Reads the options that lead what is left of the arguments.
     */
    protected void processArguments(LinkedList<String> arguments) {
        getProperties().putAll(parseProperties(arguments));
    }
}
