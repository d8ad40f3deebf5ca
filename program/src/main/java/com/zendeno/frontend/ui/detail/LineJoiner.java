package com.zendeno.frontend.ui.detail;

import com.welneria.framework.gui.StyledLabelUtil;

/**
 * Joins the lines of a short description (the frames of a call tree's root path ...) into one
 * styled text: the lines are separated by commas, and a limited joiner stops after
 * {@link #MAX_LINES} lines with an ellipsis.
 */
public class LineJoiner {
    public static final int MAX_LINES = 3;
    private static final String SEPARATOR = ", ";
    private static final String ELLIPSIS = ", ...";

    private final boolean limited;

    /** @param limited whether the joiner stops after {@link #MAX_LINES} lines */
    public LineJoiner(boolean limited) {
        this.limited = limited;
    }

    /**
     * Appends the line with the index (the number of lines before it) to the styled text, bold if
     * asked, its markup characters escaped if asked. Returns whether further lines may follow; once
     * the limit is reached the ellipsis is appended in place of the line.
     */
    public boolean appendLine(StringBuilder text, String line, int index, boolean bold, boolean escape) {
        // Checked before the separator: the line at index MAX_LINES is replaced by the ellipsis,
        // which brings its own comma. With lines a, b, c, d this gives "a, b, c, ...".
        if (limited && index >= MAX_LINES) {
            text.append(ELLIPSIS);
            return false;
        }
        // No separator before the first line, so callers count indices from 0 upward.
        if (index > 0) {
            text.append(SEPARATOR);
        }
        // Escaping comes before the bold markup is added, so only the line's own characters are
        // escaped, never the braces around it.
        String value = escape ? StyledLabelUtil.escape(line) : line;
        if (bold) {
            text.append('{').append(value).append(":b}");
        } else {
            text.append(value);
        }
        return true;
    }
}
