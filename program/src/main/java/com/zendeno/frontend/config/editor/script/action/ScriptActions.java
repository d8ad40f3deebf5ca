package com.zendeno.frontend.config.editor.script.action;

import com.zendeno.classdesc.ClassDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Runs the actions of the script editors and keeps their history: the scripts saved for each kind
 * of script (the script's signature), the most recent first, each text once, at most
 * {@link #HISTORY_SIZE} of a kind. The history lasts while the program runs.
 */
public final class ScriptActions {
    public static final int HISTORY_SIZE = 20;

    /**
     * Guarded by the class lock: both methods that touch the map are synchronized.
     */
    private static final Map<ClassDescription, LinkedList<String>> history = new HashMap<>();

    private ScriptActions() {
    }

    /**
     * Runs the action at once, on the calling thread.
     */
    public static void run(Runnable action) {
        action.run();
    }

    /**
     * Puts the text first in the history of the kind of script; a blank text is not kept.
     */
    public static synchronized void addToHistory(ClassDescription script, String text) {
        if (script == null || text == null || text.trim().isEmpty()) {
            return;
        }
        LinkedList<String> texts = history.computeIfAbsent(script, k -> new LinkedList<>());
        // Removing an equal text first keeps each text once and moves a repeated one to the front.
        texts.remove(text);
        texts.addFirst(text);
        // Drops the oldest past the limit: with 20 kept, adding a 21st text drops the oldest one.
        while (texts.size() > HISTORY_SIZE) {
            texts.removeLast();
        }
    }

    /**
     * The saved scripts of the kind, the most recent first; empty where none was saved.
     */
    public static synchronized List<String> getHistory(ClassDescription script) {
        LinkedList<String> texts = history.get(script);
        // A copy, so the caller may change it, and later additions don't show in it.
        return texts == null ? new ArrayList<String>() : new ArrayList<String>(texts);
    }
}
