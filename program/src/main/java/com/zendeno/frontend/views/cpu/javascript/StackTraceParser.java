package com.zendeno.frontend.views.cpu.javascript;

import java.util.regex.Pattern;

/**
 * The lines of a JavaScript stack trace: "at function (source:line:column)" or "function@source:line",
 * the part before the source (group 1) and the source with its position (group 2).
 */
public final class StackTraceParser {
    /**
     * Group 2 keeps a closing parenthesis: "at f (a.js:1:2)" gives "a.js:1:2)".
     */
    public static final Pattern PATTERN = Pattern.compile("(.*?[\\s@(])((?:https?|file|webpack)?:?/*[^\\s()@]+:\\d+(?::\\d+)?\\)?)\\s*");

    private StackTraceParser() {
    }
}
