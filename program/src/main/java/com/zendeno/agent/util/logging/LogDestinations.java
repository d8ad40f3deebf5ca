package com.zendeno.agent.util.logging;

/**
 * The agent's dump outputs: {@link #DEFAULT} reports on the profiled JVM's standard error, as all
 * agent messages do; {@link #DUMP_OUTPUT}, used for dumps that the profiling API or the GUI
 * request, reports on standard output.
 */
public class LogDestinations {
    /**
     * Both outputs prefix each message with "ZendeNo> " and print it as one line.
     */
    public static final DumpOutput DEFAULT = new DumpOutput() {
        public void log(String message) {
            System.err.println("ZendeNo> " + message);
        }
    };

    public static final DumpOutput DUMP_OUTPUT = new DumpOutput() {
        public void log(String message) {
            System.out.println("ZendeNo> " + message);
        }
    };

    /**
     * Holds only constants and is never instantiated.
     */
    private LogDestinations() {
    }
}
