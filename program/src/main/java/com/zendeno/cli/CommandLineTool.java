/*
 * Gives command-line tools one start-up path. run stores the tool in a static slot that current
 * returns. It then parses the arguments, either with the ArgumentParser-based HelpOptions when
 * createAttachTool supplies one, or with a simple parser that turns leading "-name=value"
 * arguments into Properties. After parsing it calls execute. Any Throwable from parsing or
 * execution is printed and ends the process with status -1. printOptions formats CliOption entries
 * for usage text.
 */
package com.zendeno.cli;

import cmdline.parser.ArgumentParser;
import com.welneria.framework.text.TextUtil;
import com.install4j.api.context.UserCanceledException;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public abstract class CommandLineTool {
    /**
     * Set by run, so it holds the tool most recently started through run and is null before that.
     */
    private static CommandLineTool instance;

    protected static void run(CommandLineTool cmd, String[] args) {
        instance = cmd;

        try {
            // The default createAttachTool returns null, which selects parseArguments; a tool that
            // returns HelpOptions goes through parseArgsWith instead, and then getProperties stays
            // null.
            HelpOptions helpOptions = cmd.createAttachTool();
            if (helpOptions != null) {
                cmd.parseArgsWith(args, helpOptions);
            } else {
                cmd.parseArguments(args);
            }
            cmd.execute();
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(-1);
        }
    }

    protected static CommandLineTool current() {
        return instance;
    }

    protected abstract void printUsage();

    protected abstract boolean allowsEmptyArgs();

    protected abstract void execute() throws UserCanceledException;

    private List<CliOption> options = new LinkedList<CliOption>();
    private Properties properties;

    protected HelpOptions createAttachTool() {
        return null;
    }

    /**
     * Each option prints as "    -name" plus "=value" when a value is set, e.g. "    -port=<n>",
     * followed by its description split at newlines, each line wrapped at 70 columns with an
     * eight-space indent.
     */
    public static void printOptions(List<CliOption> options) {
        for (CliOption option : options) {
            System.out.print("    -" + option.getName());
            if (option.getValue() != null) {
                System.out.print("=" + option.getValue());
            }
            System.out.println();
            for (String line : option.getDescription().split("\n")) {
                System.out.println(TextUtil.wrap(line, 70, "        "));
            }
        }
    }

    protected List<CliOption> getOptions() {
        return options;
    }

    public Properties getProperties() {
        // Null until storeProperties has run, which happens only on the parseArguments path.
        return properties;
    }

    /**
     * When help is requested, printUsage is called and this method then returns normally, so
     * whether execute still runs depends on printUsage.
     */
    protected <P extends HelpOptions> void parseArgsWith(String[] args, P attachTool) throws IOException {
        attachTool.parseOptions(args);
        if (attachTool.isHelpRequested()) {
            printUsage();
        }
    }

    protected LinkedList<String> parseArguments(String[] args) throws IOException {
        // Usage is printed for an empty argument list that the tool does not allow, or when the
        // first argument is -help, /help or /?; later arguments are not checked for these.
        if ((!allowsEmptyArgs() && args.length == 0) ||
                (args.length > 0 && (args[0].equals("-help") || args[0].equals("/help") || args[0].equals("/?")))) {
            printUsage();
        }

        LinkedList<String> argList = new LinkedList<String>(Arrays.asList(args));
        // storeProperties removes the leading dash arguments from argList, so the returned list
        // holds only the arguments after them.
        storeProperties(argList);

        return argList;
    }

    protected void storeProperties(LinkedList<String> argList) {
        properties = parseProperties(argList);
    }

    /**
     * Consumes arguments from the front until one does not start with "-". The key loses its dash
     * and is lowercased, and the value is everything after the first "=", or empty without one.
     * "-Port=8849" gives port=8849, "-a=b=c" gives a="b=c", and "-verbose" gives verbose="". A
     * repeated key keeps its last value.
     */
    protected Properties parseProperties(LinkedList<String> argList) {
        Properties result = new Properties();
        while (argList.size() > 0) {
            String arg = argList.getFirst();
            if (!arg.startsWith("-")) {
                break;
            }
            int index = arg.indexOf('=');
            String val = "";
            if (index > -1) {
                val = arg.substring(index+1);
                arg = arg.substring(0, index);
            }
            result.setProperty(arg.substring(1).toLowerCase(), val);
            argList.removeFirst();
        }
        return result;
    }

    /**
     * Registers a boolean "help" option and parses with it; a parse error prints "Usage error: "
     * with the message and then the usage, and leaves helpRequested false.
     */
    protected class HelpOptions extends ArgumentParser {
        private boolean helpRequested;

        public boolean isHelpRequested() {
            return helpRequested;
        }

        public void parseOptions(String[] args) {
            try {
                Option helpOption = addBooleanOption("help");
                parse(args);
                helpRequested = toBoolean(getOptionValue(helpOption));
            } catch (OptionException e1) {
                printError(e1.getMessage());
            }
        }

        protected void printError(String message) {
            System.err.println("Usage error: " + message);
            printUsage();
        }

        /**
         * A missing option value counts as false; any other value must be a Boolean or the cast
         * throws.
         */
        protected boolean toBoolean(Object o) {
            if (o == null) {
                return false;
            }
            return ((Boolean) o).booleanValue();
        }
    }
}
