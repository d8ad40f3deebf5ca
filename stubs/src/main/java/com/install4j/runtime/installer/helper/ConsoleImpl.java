// Stand-in for the installer runtime's console: prompts on stdout, answers read line by line from stdin. The end
// of input cancels a prompt with UserCanceledException.
package com.install4j.runtime.installer.helper;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConsoleImpl implements Console {
    private static final int WIDTH = 79;
    private static final int PAGE_LINES = 20;
    private static final ConsoleImpl INSTANCE = new ConsoleImpl();

    private InputStream source;
    private BufferedReader reader;

    public static ConsoleImpl getInstance() {
        return INSTANCE;
    }

    public void print(String text) {
        System.out.print(text);
        System.out.flush();
    }

    public void println() {
        System.out.println();
    }

    public void println(String text) {
        System.out.println(text);
    }

    /** Prints the text wrapped to the console width and waits for Enter after each full page. */
    public void more(String text) throws UserCanceledException {
        List<String> lines = wrap(text);
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0 && i % PAGE_LINES == 0) {
                waitForEnter();
            }
            println(lines.get(i));
        }
    }

    public void waitForEnter() throws UserCanceledException {
        print("Press Enter to continue ");
        readLine();
    }

    public String askString(String question, String defaultValue) throws UserCanceledException {
        println(question);
        print(defaultValue != null && defaultValue.length() > 0 ? "[" + defaultValue + "] " : "> ");
        String answer = readLine().trim();
        if (answer.length() == 0) {
            return defaultValue == null ? "" : defaultValue;
        }
        return answer;
    }

    public String askPassword(String question, String defaultValue) throws UserCanceledException {
        java.io.Console systemConsole = System.console();
        if (systemConsole == null) {
            return askString(question, defaultValue);
        }
        println(question);
        char[] password = systemConsole.readPassword("> ");
        if (password == null) {
            throw new UserCanceledException();
        }
        return password.length == 0 && defaultValue != null ? defaultValue : new String(password);
    }

    public boolean askYesNo(String question, boolean defaultValue) throws UserCanceledException {
        return askBoolean(question, defaultValue, "y", "yes", "n", "no");
    }

    public boolean askOkCancel(String question, boolean defaultValue) throws UserCanceledException {
        return askBoolean(question, defaultValue, "o", "ok", "c", "cancel");
    }

    private boolean askBoolean(String question, boolean defaultValue, String yes, String yesWord, String no, String noWord)
            throws UserCanceledException {
        while (true) {
            print(question + " " + (defaultValue ? "[" + yes.toUpperCase() + "/" + no + "]" : "[" + yes + "/" + no.toUpperCase() + "]") + " ");
            String answer = readLine().trim().toLowerCase();
            if (answer.length() == 0) {
                return defaultValue;
            } else if (answer.equals(yes) || answer.equals(yesWord)) {
                return true;
            } else if (answer.equals(no) || answer.equals(noWord)) {
                return false;
            }
            println("Please answer " + yesWord + " or " + noWord + ".");
        }
    }

    /** Like the six-argument form; options are numbered unless keys are given. */
    public int askOption(String question, String[] options, String[] keys, int defaultIndex) throws UserCanceledException {
        return askOption(question, options, keys, defaultIndex, false, keys == null);
    }

    /** No default and no choice allowed: an empty answer gives -1. */
    public int askOption(String question, String[] options, String[] keys) throws UserCanceledException {
        return askOption(question, options, keys, -1, true, keys == null);
    }

    /**
     * Lists the options, each after its key or its number, and returns the index chosen. An empty answer gives
     * defaultIndex, or -1 if there is no default and allowNone is set; otherwise it is asked again.
     */
    public int askOption(String question, String[] options, String[] keys, int defaultIndex, boolean allowNone, boolean numbered)
            throws UserCanceledException {
        println(question);
        for (int i = 0; i < options.length; i++) {
            println(label(keys, i, numbered) + ": " + options[i].replace("\n", "\n    "));
        }
        while (true) {
            print(defaultIndex >= 0 ? "[" + label(keys, defaultIndex, numbered) + "] " : "> ");
            String answer = readLine().trim();
            if (answer.length() == 0) {
                if (defaultIndex >= 0 || allowNone) {
                    return defaultIndex;
                }
            } else {
                for (int i = 0; i < options.length; i++) {
                    if (answer.equalsIgnoreCase(label(keys, i, numbered)) || answer.equals(String.valueOf(i + 1))) {
                        return i;
                    }
                }
            }
            println("Please enter one of the choices above.");
        }
    }

    private static String label(String[] keys, int index, boolean numbered) {
        return keys != null && !numbered ? keys[index] : String.valueOf(index + 1);
    }

    /**
     * Lists the options, marking the selected ones, and reads the numbers of the new selection, separated by
     * commas or spaces. An empty answer keeps the given selection; without one it is asked again unless allowNone.
     */
    public int[] askMultipleSelection(String question, String[] options, String[] keys, int[] selected, boolean allowNone)
            throws UserCanceledException {
        println(question);
        for (int i = 0; i < options.length; i++) {
            final int index = i;
            boolean marked = selected != null && Arrays.stream(selected).anyMatch(s -> s == index);
            println((marked ? "[x] " : "[ ] ") + label(keys, i, keys == null) + ": " + options[i]);
        }
        while (true) {
            print("Enter the choices, separated by commas: ");
            String answer = readLine().trim();
            if (answer.length() == 0) {
                if (selected != null || allowNone) {
                    return selected;
                }
                continue;
            }
            List<Integer> result = new ArrayList<Integer>();
            for (String part : answer.split("[,\\s]+")) {
                int index = -1;
                for (int i = 0; i < options.length; i++) {
                    if (part.equalsIgnoreCase(label(keys, i, keys == null)) || part.equals(String.valueOf(i + 1))) {
                        index = i;
                    }
                }
                if (index < 0) {
                    result = null;
                    break;
                }
                result.add(index);
            }
            if (result != null) {
                return result.stream().mapToInt(Integer::intValue).toArray();
            }
            println("Please enter numbers of the choices above.");
        }
    }

    private synchronized String readLine() throws UserCanceledException {
        if (reader == null || source != System.in) {
            source = System.in;
            reader = new BufferedReader(new InputStreamReader(source));
        }
        try {
            String line = reader.readLine();
            if (line == null) {
                println();
                throw new UserCanceledException();
            }
            return line;
        } catch (IOException e) {
            throw new UserCanceledException();
        }
    }

    private static List<String> wrap(String text) {
        List<String> lines = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > WIDTH) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
