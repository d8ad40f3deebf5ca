package com.welneria.framework.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands a leading "~" to the user's home directory and ${name} to the system property or, if
 * there is none, the environment variable of that name; unknown names stay as they are.
 */
public class PathExpander {
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    public static String expand(String path) {
        // Only "~" alone or followed by a separator; "~name" stays as it is.
        if (path.equals("~") || path.startsWith("~/") || path.startsWith("~\\")) {
            path = System.getProperty("user.home") + path.substring(1);
        }
        Matcher matcher = VARIABLE.matcher(path);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            // The system property wins; the environment variable is used only when the property is
            // missing.
            String value = System.getProperty(name, System.getenv(name));
            // quoteReplacement keeps "$" and "\" in values, such as Windows paths, from being read
            // as group references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        return matcher.appendTail(result).toString();
    }
}
