package com.zendeno.integrations.idea.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The plugin's messages, looked up by key in its resource bundle. The keys the plugin asks for are hidden in its
 * string tables, and so is the bundle's text: no bundle ships, so a lookup fails with a MissingResourceException.
 */
public class ProfilerMessages {
    private static final String BUNDLE = "com.zendeno.integrations.idea.util.messages";

    public static int counter;
    public static boolean flag;

    public static String getString(String key) {
        // A key that the bundle lacks throws a MissingResourceException.
        return ResourceBundle.getBundle(BUNDLE).getString(key);
    }

    public static String getMessage(String key, Object... arguments) {
        // MessageFormat treats single quotes as escapes, so a literal apostrophe in the text must
        // be doubled.
        return MessageFormat.format(getString(key), arguments);
    }
}
