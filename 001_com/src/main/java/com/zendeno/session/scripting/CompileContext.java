package com.zendeno.session.scripting;

import com.zendeno.classdesc.ClassPathCollector;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionConfigDelegate;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * What the script sources of a session share while a launch generates their scripts: the
 * session, its class path, the next free script id and the generated sources. The context stack
 * names the settings that a script came from, for messages.
 */
public class CompileContext {
    private final SessionConfig session;
    private int nextScriptId;
    private boolean updateRequired;
    private final List<File> sources = new ArrayList<>();
    private final Deque<String> contexts = new ArrayDeque<>();

    public CompileContext(ClassPathCollector collector, File classesDir, String rootDirectory, int nextScriptId, SessionConfig session) {
        this.nextScriptId = nextScriptId;
        this.session = session;
    }

    public SessionConfigDelegate getSessionDelegate() {
        return new SessionConfigDelegate(session);
    }

    public List<String> getClassPath() {
        return session.getClassPaths();
    }

    public void pushContext(String context) {
        contexts.push(context);
    }

    public void popContext() {
        contexts.pop();
    }

    public int getNextScriptId() {
        return nextScriptId;
    }

    /**
     * True when generating the scripts changed settings that must be saved.
     */
    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public boolean hasScripts() {
        return !sources.isEmpty();
    }

    public List<File> getSources() {
        return sources;
    }
}
