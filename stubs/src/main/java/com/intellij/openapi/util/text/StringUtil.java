package com.intellij.openapi.util.text;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// string helpers.
public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Joins strings[start] to strings[end - 1]. */
    public static String join(String[] strings, int start, int end, String separator) {
        StringBuilder result = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (i > start) {
                result.append(separator);
            }
            result.append(strings[i]);
        }
        return result.toString();
    }
}
