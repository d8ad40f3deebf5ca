package com.welneria.framework.util;

/**
 * Short display forms of text.
 */
public class TextUtils {
    /** The text cut to at most maxLength characters, ending in "..." when it was cut. */
    public static String ellipsize(String text, int maxLength) {
        // Three characters are kept for the dots: "abcdef" with 5 gives "ab...". Below 3, only
        // "..." is left.
        return text.length() <= maxLength ? text : text.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    public static String toDisplayText(String text) {
        return StringUtil.toDisplayText(text);
    }

    /** True if both texts are null or equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
