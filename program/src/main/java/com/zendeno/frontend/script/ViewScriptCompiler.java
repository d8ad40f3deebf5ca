/*
 * Compiles a view script's text into a uniquely named class inside one temporary directory shared
 * by all instances. A static map remembers the class name for each script and text pair, so an
 * unchanged pair is compiled only once per JVM. compile runs the work as a Callable under
 * WaitRunner. It shows a dialog for compile errors and reports other failures. getClassName then
 * returns the class name chosen by the last compile call. classesDir, counter and compiledScripts
 * are static, so all instances share them.
 */
package com.zendeno.frontend.script;

import com.welneria.compiler.scripts.CompileException;
import com.welneria.framework.io.IoUtil;
import com.welneria.framework.gui.ErrorDialog;
import com.welneria.framework.gui.WaitRunner;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.ClassPathCollector;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.SessionConfigDelegate;
import com.zendeno.session.SessionConfigProvider;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ViewScriptCompiler {
    /**
     * Null until the first compile task creates it through ensureClassesDir.
     */
    private static File classesDir;
    public static final String viewScriptName = "ViewScript";
    /**
     * Shared by every instance and never reset, so each attempt in the JVM gets a fresh number.
     */
    public static int counter = 0;
    /**
     * Maps a script and its exact text to the generated class name; entries are added only after a
     * successful compile and are never removed.
     */
    public static Map<CacheKey, String> compiledScripts = new HashMap<CacheKey, String>();
    private ClassDescription script;
    private FrontendWindow frontend;
    private SessionConfigDelegate session;
    /**
     * Set from the cache or by the task just before compiling. After a failed compile it can hold
     * the name of the failed attempt or null, so check compile's result before using it.
     */
    private String className;

    public static File getClassesDir() {
        return classesDir;
    }

    /**
     * Synchronized because the compile task may run off the calling thread, and the directory and
     * its shutdown hook must be created only once.
     */
    private static synchronized void ensureClassesDir() throws IOException {
        if (classesDir == null) {
            classesDir = IoUtil.createTempDirectory("script", ".classes");
            // The temporary class directory is removed when the JVM exits
            Runtime.getRuntime().addShutdownHook(new Thread(){

                @Override
                public void run() {
                    IoUtil.deleteDirectory(classesDir);
                }
            });
        }
    }

    public ViewScriptCompiler(SessionConfigProvider sessionConfigProvider, FrontendWindow frontend) {
        this(null, sessionConfigProvider, frontend);
    }

    public ViewScriptCompiler(ClassDescription script, SessionConfigProvider sessionConfigProvider, FrontendWindow frontend) {
        this.script = script;
        this.frontend = frontend;
        this.session = new SessionConfigDelegate(sessionConfigProvider);
    }

    public void setScript(ClassDescription script) {
        this.script = script;
    }

    public boolean compile(final String scriptText, Window window) {
        // A script text that was compiled before reuses its generated class
        CacheKey key = new CacheKey(this.script, scriptText);
        // A cache hit returns at once without starting WaitRunner or recompiling.
        this.className = compiledScripts.get(key);
        if (this.className != null) {
            return true;
        }
        try {
            Callable<Object> task = new Callable<Object>(){

                @Override
                public Object call() throws Exception {
                    ViewScriptCompiler.ensureClassesDir();
                    ClassPathCollector collector = new ClassPathCollector(ViewScriptCompiler.this.session, classesDir);
                    // The session's definition file is added so the script compiles against the
                    // current session configuration.
                    collector.addDefinitionFile(ViewScriptCompiler.this.session.toFile());
                    // The counter is incremented for every attempt, including failed ones, so
                    // names never repeat, e.g. __ZendeNo_ViewScript_1, then _2.
                    String scriptName = "__ZendeNo_ViewScript_" + ++counter;
                    className = scriptName;
                    // The compile is attributed to the loaded snapshot's root path when load info
                    // exists, and otherwise to the session name.
                    LoadInfo loadInfo = ViewScriptCompiler.this.frontend.getSessionController().getLoadInfo();
                    collector.collectWithName(scriptText, scriptName, ViewScriptCompiler.this.script, loadInfo != null ? loadInfo.getRootPath() : ViewScriptCompiler.this.session.getName());
                    return null;
                }
            };
            WaitRunner.call(task, "Compiling script ...", window);
            // This line is reached only if the task did not throw, so failed text is never cached
            // and is retried on the next call.
            compiledScripts.put(key, this.className);
            return true;
        }
        catch (CompileException e) {
            ErrorDialog errorDialog = ErrorDialog.create(window);
            errorDialog.setMessage("The script did not compile successfully, the error messages are:");
            errorDialog.setTitle("Script Compilation Error");
            errorDialog.setErrorMessage(e.getMessage());
            errorDialog.setVisible(true);
            // Each error gets a new dialog that is disposed once closed, unlike the reused dialog
            // in ScriptCompileChecker.
            errorDialog.dispose();
            return false;
        }
        catch (Throwable t) {
            ErrorDialog.report(t);
            return false;
        }
    }

    public String getClassName() {
        return this.className;
    }

    public String getAgentPackage() {
        return "com.zendeno.agent";
    }

    public SessionConfigDelegate getSessionData() {
        return this.session;
    }

    /**
     * Identifies a compile by its script and text, with the field scriptName holding the text
     * passed to compile. Equality compares both with equals, and hashCode combines them as 31
     * times the script hash plus the text hash.
     */
    private static class CacheKey {
        private ClassDescription script;
        private String scriptName;

        private CacheKey(ClassDescription script, String scriptName) {
            this.script = script;
            this.scriptName = scriptName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || this.getClass() != o.getClass()) {
                return false;
            }
            CacheKey cacheKey = (CacheKey)o;
            if (!this.scriptName.equals(cacheKey.scriptName)) {
                return false;
            }
            return this.script.equals(cacheKey.script);
        }

        @Override
        public int hashCode() {
            int result = this.script.hashCode();
            result = 31 * result + this.scriptName.hashCode();
            return result;
        }
    }
}
