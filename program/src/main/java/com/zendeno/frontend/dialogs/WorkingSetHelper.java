package com.zendeno.frontend.dialogs;

import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.session.SessionConfig;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The working set of dynamic instrumentation: the classes that applying new profiling settings
 * instruments again, counted as the class files on the profiled JVM's class path and the
 * session's. Applying them live is not recommended above a limit of classes.
 */
public class WorkingSetHelper {
    /** The number of classes above which applying the settings live is not recommended. */
    static final long WORKING_SET_LIMIT = 10000;

    private WorkingSetHelper() {
    }

    /** Whether the JVM reported a class path, from which the working set is counted. */
    public static boolean isSupported(LoadInfo loadInfo) {
        return loadInfo != null && loadInfo.hasClassPaths();
    }

    /** The number of class files in the directories and archives of both class paths. */
    public static long getWorkingSetSize(LoadInfo loadInfo, SessionConfig session) {
        // loadInfo must not be null here. The LinkedHashSet counts an entry on both class paths
        // only once and keeps the JVM's entries first. E.g. a directory with 3 class files and a
        // jar with 10 give 13.
        Set<String> entries = new LinkedHashSet<String>(loadInfo.getClassPaths());
        if (session != null) {
            entries.addAll(session.getClassPaths());
        }
        long count = 0;
        for (String entry : entries) {
            count += countClasses(new File(entry));
        }
        return count;
    }

    /** The limit of the working set; 0 if there is none. */
    public static long getWorkingSetLimit(LoadInfo loadInfo) {
        // 0 stands for no limit where the JVM reported no class path.
        return isSupported(loadInfo) ? WORKING_SET_LIMIT : 0;
    }

    public static String getLimitWarning(long workingSetSize, long limit) {
        return "<b>Applying the settings now is not recommended:</b> " + workingSetSize + " classes have to be instrumented again, more than "
                + limit + ".";
    }

    public static String getWorkingSetHint(long workingSetSize, long limit) {
        return "<br><br>" + workingSetSize + " classes will be instrumented again.";
    }

    private static long countClasses(File file) {
        // Directories are walked all the way down; listFiles gives null where a directory cannot
        // be read, which adds nothing.
        if (file.isDirectory()) {
            long count = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    count += countClasses(child);
                }
            }
            return count;
        }
        String name = file.getName();
        // A loose class file counts as one wherever it lies.
        if (name.endsWith(".class")) {
            return 1;
        }
        // Only files named .jar or .zip are opened, and only their own class entries count;
        // archives inside them are not opened.
        if (file.isFile() && (name.endsWith(".jar") || name.endsWith(".zip"))) {
            long count = 0;
            try (ZipFile zipFile = new ZipFile(file)) {
                Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                while (zipEntries.hasMoreElements()) {
                    if (zipEntries.nextElement().getName().endsWith(".class")) {
                        count++;
                    }
                }
            } catch (IOException e) {
                // an archive that cannot be read adds no classes
            }
            return count;
        }
        // Any other file, and an archive path that is not a file, count 0.
        return 0;
    }
}
