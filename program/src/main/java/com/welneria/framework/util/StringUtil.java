package com.welneria.framework.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers for labels in sentences, file names and command lines.
 */
public class StringUtil {
    public static String capitalize(String text) {
        return text == null || text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** A label inside a sentence: lower case first letter, unless the label starts with an acronym ("CPU time"). */
    public static String formatLabel(String label) {
        // A capital second letter marks an acronym: "CPU time" stays, "Heap size" gives "heap
        // size". A single letter is lowered.
        if (label.isEmpty() || label.length() > 1 && Character.isUpperCase(label.charAt(1))) {
            return label;
        }
        return Character.toLowerCase(label.charAt(0)) + label.substring(1);
    }

    /** A constant name as display text: "WEAK_REFERENCE" gives "Weak reference"; mixed case is kept. */
    public static String toDisplayText(String text) {
        String spaced = text.replace('_', ' ');
        // Only all-caps text is recased; mixed case keeps its letters, with underscores turned
        // into spaces.
        return spaced.equals(spaced.toUpperCase()) ? capitalize(spaced.toLowerCase()) : spaced;
    }

    /** A name for the middle of a sentence: display text as a label. */
    public static String format(String name) {
        return formatLabel(toDisplayText(name));
    }

    public static String withArticle(String noun) {
        // Decided by the first letter alone; an empty noun throws.
        return ("aeiouAEIOU".indexOf(noun.charAt(0)) >= 0 ? "an " : "a ") + noun;
    }

    public static String repeat(String text, int count) {
        // A negative count throws; zero gives an empty string.
        return text.repeat(count);
    }

    public static String join(List<?> items, String separator) {
        StringBuilder result = new StringBuilder();
        for (Object item : items) {
            // The separator is added only once something has been written, so leading items that
            // print as empty get none: "" and "a" give "a".
            result.append(result.length() > 0 ? separator : "").append(item);
        }
        return result.toString();
    }

    /** Characters other than letters, digits, '.', '_' and '-' become '_'. */
    public static String toFileName(String name) {
        // Each character is replaced on its own, so "a b/c" gives "a_b_c"; letters outside A to Z
        // are replaced too.
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** A name to append to an identifier: "linux" gives "Linux", "linux-x64" gives "LinuxX64". */
    public static String toNameSuffix(String name) {
        StringBuilder result = new StringBuilder();
        // Separators are dropped and each part is capitalized; a leading separator gives an empty
        // first part, which adds nothing.
        for (String part : name.split("[^A-Za-z0-9]+")) {
            result.append(capitalize(part));
        }
        return result.toString();
    }

    /** Arguments separated by spaces; an argument with spaces or quotes is quoted, as splitArguments reads it. */
    public static String joinArguments(List<String> arguments) {
        StringBuilder result = new StringBuilder();
        for (String argument : arguments) {
            if (result.length() > 0) {
                result.append(' ');
            }
            // Empty arguments are quoted too, so splitArguments reads them back; a quote inside an
            // argument is written as \".
            if (argument.isEmpty() || argument.matches(".*[\\s\"].*")) {
                result.append('"').append(argument.replace("\"", "\\\"")).append('"');
            } else {
                result.append(argument);
            }
        }
        return result.toString();
    }

    /**
     * Adds the arguments of a command line to the list: separated by white space, double quotes group, \" is a
     * quote character. For example, a "b c" gives a and b c.
     */
    public static void splitArguments(List<String> arguments, String commandLine) {
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean inArgument = false;
        for (int i = 0; i < commandLine.length(); i++) {
            char c = commandLine.charAt(i);
            // Only \" is an escape; a backslash before any other character is kept.
            if (c == '\\' && i + 1 < commandLine.length() && commandLine.charAt(i + 1) == '"') {
                current.append('"');
                i++;
                inArgument = true;
            } else if (c == '"') {
                quoted = !quoted;
                // A quote starts an argument even when nothing follows, so "" gives an empty
                // argument.
                inArgument = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        // The last argument has no white space after it, so it is added here.
        if (inArgument) {
            arguments.add(current.toString());
        }
    }

    /**
     * Breaks the text into lines of at most width characters, the indent included, at spaces; a longer word gets a
     * line of its own. Each line starts with the indent; line breaks in the text are kept.
     */
    public static String wrap(String text, int width, String indent) {
        List<String> lines = new ArrayList<String>();
        // At least one column is left, even when the indent fills the width.
        int room = Math.max(1, width - indent.length());
        // Limit -1 keeps empty trailing lines.
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                // Breaks before a word that would pass room; the first word on a line is always
                // placed, however long it is.
                if (line.length() > 0 && line.length() + 1 + word.length() > room) {
                    lines.add(indent + line);
                    line.setLength(0);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
            }
            // An empty paragraph still gives a line, holding only the indent.
            lines.add(indent + line);
        }
        return String.join("\n", lines);
    }
}
