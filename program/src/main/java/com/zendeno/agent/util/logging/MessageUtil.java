package com.zendeno.agent.util.logging;

/**
 * The agent's debug output on standard error.
 */
public class MessageUtil {

    private MessageUtil() {
    }

    /**
     * Prints the message if the verbosity set for the category is at least the message's level
     * (1: errors, higher levels: details).
     */
    public static void debugOut(LogCategory category, int level, String message) {
        // A missing or non-numeric property counts as 0, so then only levels of 0 or below print.
        if (Integer.getInteger(category.getProperty(), 0) >= level) {
            System.err.println("ZendeNo> " + message);
        }
    }
}
