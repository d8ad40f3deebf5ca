package com.welneria.framework.text;

import com.welneria.framework.util.StringUtil;

/**
 * Text for the console and for labels; the line breaking and label rules are StringUtil's.
 */
public class TextUtil {
    public static String repeat(String text, int count) {
        return StringUtil.repeat(text, count);
    }

    public static String wrap(String text, int width) {
        // The indent is empty, so each line may use the full width.
        return StringUtil.wrap(text, width, "");
    }

    public static String wrap(String text, int width, String indent) {
        return StringUtil.wrap(text, width, indent);
    }

    public static String capitalize(String text) {
        return StringUtil.capitalize(text);
    }

    public static String formatLabel(String label) {
        return StringUtil.formatLabel(label);
    }

    public static String toDisplayString(Object value) {
        // Null shows as an empty string rather than "null".
        return value == null ? "" : value.toString();
    }
}
