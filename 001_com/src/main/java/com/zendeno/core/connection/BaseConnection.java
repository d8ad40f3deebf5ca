package com.zendeno.core.connection;

import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.task.progress.ProgressEvent;
import com.zendeno.core.task.progress.ProgressListener;
import com.zendeno.core.util.collections.maps.LongHashMap;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A session with the profiled JVM or with data recorded from it, the base of the sessions: it
 * holds what the session knows of the JVM (its classes, methods and threads), and reports the
 * progress and errors of long work, such as the analysis of a heap dump, to a listener.
 */
public class BaseConnection {
    private final ClassRegistry classRegistry = new ClassRegistry();
    private final MethodRegistry methodRegistry = new MethodRegistry();
    private final Map<Long, ThreadInfo> threads = new HashMap<Long, ThreadInfo>();
    private final ProgressListener progressListener;
    private final boolean offline;
    private File analysisFile;
    private ProgressEvent pending;
    private ProgressEvent reported;
    private Throwable lastError;

    /**
     * @param offline whether the session reads recorded data rather than a running JVM
     */
    public BaseConnection(ProgressListener progressListener, boolean offline) {
        this.progressListener = progressListener;
        this.offline = offline;
    }

    public ClassRegistry getClassRegistry() {
        return classRegistry;
    }

    public MethodRegistry getMethodRegistry() {
        return methodRegistry;
    }

    /**
     * The threads by their serial number.
     */
    public Map<Long, ThreadInfo> getThreads() {
        return threads;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * The stored analysis that the session's heap dump is read from, or null.
     */
    public void setAnalysisFile(File analysisFile) {
        this.analysisFile = analysisFile;
    }

    public File getAnalysisFile() {
        return analysisFile;
    }

    /**
     * Reports the progress of a phase of work, in percent; a value is passed on when the phase or
     * the percentage changes.
     * @param warning a text shown with the progress, or null
     */
    public synchronized void showProgress(ProgressType type, int value, String warning) {
        pending = new ProgressEvent(type, warning, value);
        if (reported == null || reported.getType() != type || reported.getValue() != value) {
            flushProgress();
        }
    }

    /**
     * Passes on the last progress if it was not passed on yet.
     */
    public synchronized void flushProgress() {
        if (pending != null && progressListener != null) {
            progressListener.onProgress(pending);
            reported = pending;
        }
        pending = null;
    }

    /**
     * Reports an error of work that goes on in the background.
     * @param phase what the work was doing
     */
    public void reportError(Throwable error, String phase) {
        lastError = error;
        System.err.println("error while " + phase);
        error.printStackTrace();
    }

    public Throwable getLastError() {
        return lastError;
    }

    /**
     * The classes of the profiled JVM by id.
     */
    public static class ClassRegistry {
        private final LongMap<ClassDescriptor> classes = new LongHashMap<ClassDescriptor>();

        public LongMap<ClassDescriptor> getClasses() {
            return classes;
        }
    }

    /**
     * The methods of the profiled JVM by id.
     */
    public static class MethodRegistry {
        private final Map<Long, MethodInfo> methods = new HashMap<Long, MethodInfo>();

        public Map<Long, MethodInfo> getMethods() {
            return methods;
        }
    }
}
