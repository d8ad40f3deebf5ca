package com.zendeno.session.scripting;

import com.welneria.common.code.CodeException;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.ClassPathCollector;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionConfigDelegate;
import com.zendeno.session.classdesc.ScriptWriter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * What the script sources of a session share while a launch generates their scripts: the
 * session, its class path, the next free script id and the generated sources, which go to the
 * "src" directory of the session's classes directory. The scripts are classes of the agent's
 * package, which the agent loads them from. The context stack names the settings that a script
 * came from, for messages.
 */
public class CompileContext implements ScriptWriter {
    public static final String SCRIPT_PACKAGE = "com.zendeno.agent";

    private final SessionConfig session;
    private final File sourceDir;
    private int nextScriptId;
    private boolean updateRequired;
    private final List<File> sources = new ArrayList<>();
    private final Deque<String> contexts = new ArrayDeque<>();

    /**
     * Script ids start at nextScriptId and rise by one for each script whose source is created.
     */
    public CompileContext(ClassPathCollector collector, File classesDir, String rootDirectory, int nextScriptId, SessionConfig session) {
        this.sourceDir = new File(classesDir, "src");
        this.nextScriptId = nextScriptId;
        this.session = session;
    }

    /**
     * A new delegate is made on every call.
     */
    public SessionConfigDelegate getSessionDelegate() {
        return new SessionConfigDelegate(session);
    }

    public List<String> getClassPath() {
        return session.getClassPaths();
    }

    /**
     * Pushes and pops must pair. ArrayDeque.pop on an empty stack throws NoSuchElementException.
     */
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
     * True when generating the scripts changed settings that must be saved: the names of the
     * scripts' classes.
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

    @Override
    public SessionConfigDelegate getConfig() {
        return getSessionDelegate();
    }

    @Override
    public List<String> getClassPaths() {
        return getClassPath();
    }

    @Override
    public void startBlock(String name) {
        pushContext(name);
    }

    @Override
    public void endBlock() {
        popContext();
    }

    /**
     * @throws CodeException naming the settings the script came from, outermost first
     */
    @Override
    public String addScript(String classNamePrefix, ClassDescription description, String script) throws IOException, CodeException {
        // The id is appended to the prefix, so prefix "Script" and id 7 give Script7. The id is
        // counted up only after the source is created, so a script that fails keeps its id free
        // for the next one.
        String className = classNamePrefix + nextScriptId;
        String source;
        try {
            source = description.createSource(SCRIPT_PACKAGE, className, script);
        } catch (CodeException e) {
            StringBuilder message = new StringBuilder();
            // descendingIterator starts at the first pushed context, so the message reads
            // outermost first, as in "probe: script: " followed by the cause.
            for (Iterator<String> it = contexts.descendingIterator(); it.hasNext(); ) {
                message.append(it.next()).append(": ");
            }
            throw new CodeException(message + e.getMessage());
        }
        nextScriptId++;
        // The id is counted before the file is written. An IOException from the write therefore
        // leaves the id used, and the file is not added to the sources.
        sourceDir.mkdirs();
        File file = new File(sourceDir, className + ".java");
        Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
        sources.add(file);
        // Set by any added script and never cleared here.
        updateRequired = true;
        return className;
    }
}
