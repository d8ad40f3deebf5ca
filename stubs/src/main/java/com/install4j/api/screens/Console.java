// Stand-in for the installer runtime's console interface that console screens are handed; ConsoleImpl implements
// it on stdin/stdout.
package com.install4j.api.screens;

import com.install4j.api.context.UserCanceledException;

public interface Console {
    void println();

    void println(String text);

    void more(String text) throws UserCanceledException;

    void waitForEnter() throws UserCanceledException;

    String askString(String question, String defaultValue) throws UserCanceledException;

    boolean askOkCancel(String question, boolean defaultValue) throws UserCanceledException;

    int askOption(String question, String[] options, String[] keys, int defaultIndex) throws UserCanceledException;

    int askOption(String question, String[] options, String[] keys, int defaultIndex, boolean allowNone, boolean numbered)
            throws UserCanceledException;
}
