package com.welneria.framework.util;

import java.util.List;

/**
 * String helpers.
 */
public class Strings {
    /**
     * Adds the parts of text between the separators to list, each trimmed; empty parts are left
     * out.
     */
    public static void split(List<String> list, String text, String separator) {
        // The separator is taken literally, not as a regex, so "." or "|" splits where it appears.
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            part = part.trim();
            if (!part.isEmpty()) {
                list.add(part);
            }
        }
    }
}
