package com.zendeno.common.scripts;

/**
 * A script that a script panel edits: its text. Also how scripts are shown in places with room
 * for one line.
 */
public interface ScriptDescriptor {
    String getScript();

    void setScript(String script);

    /**
     * The script's lines, trimmed and without empty ones, joined by a space.
     */
    static String toSingleLine(String script) {
        StringBuilder line = new StringBuilder();
        // \R matches any line break, including \r\n, so text with either kind of line ending gives
        // the same line.
        for (String part : script.split("\\R")) {
            String trimmed = part.trim();
            // Blank lines are dropped: "a\n\n  b " gives "a b".
            if (trimmed.isEmpty()) continue;
            if (line.length() > 0) line.append(' ');
            line.append(trimmed);
        }
        return line.toString();
    }
}
