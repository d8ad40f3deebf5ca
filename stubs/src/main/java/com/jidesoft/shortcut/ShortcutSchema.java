package com.jidesoft.shortcut;

/**
 * Stand-in for the commercial JIDE shortcut schema (jide-oss lacks it): a set of key bindings.
 * The first-commit files only hand it on to the keymap definitions and call none of its members.
 */
public class ShortcutSchema {
}
