package com.zendeno.common.scripts;

/**
 * How scripts are shown in places with room for one line.
 */
public interface ScriptDescriptor {
    /**
     * The script's lines, trimmed and without empty ones, joined by a space.
     */
    static String toSingleLine(String script) {
        StringBuilder line = new StringBuilder();
        for (String part : script.split("\\R")) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) continue;
            if (line.length() > 0) line.append(' ');
            line.append(trimmed);
        }
        return line.toString();
    }
}
