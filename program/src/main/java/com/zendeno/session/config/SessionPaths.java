package com.zendeno.session.config;

import com.zendeno.session.SettingsBase;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Class, source and library paths that the general settings add to the sessions with the listed
 * ids.
 */
public class SessionPaths extends SettingsBase {
    /**
     * These four lists are final and handed out live. Callers edit them through the getters, and
     * load refills the same instances.
     */
    private final List<String> sessionIds = new ArrayList<>();
    private final List<String> classPaths = new ArrayList<>();
    private final List<String> sourcePaths = new ArrayList<>();
    private final List<String> libraryPaths = new ArrayList<>();

    /**
     * This is an exact match on the session id. A session whose id is not listed gets none of
     * these paths.
     */
    public boolean appliesTo(String sessionId) {
        return sessionIds.contains(sessionId);
    }

    public List<String> getSessionIds() {
        return sessionIds;
    }

    public List<String> getClassPaths() {
        return classPaths;
    }

    public List<String> getSourcePaths() {
        return sourcePaths;
    }

    public List<String> getLibraryPaths() {
        return libraryPaths;
    }

    @Override
    public void save(Element element) {
        writeStringList(sessionIds, "sessions", "session", element);
        writeStringList(classPaths, "classPath", "classPathEntry", element);
        writeStringList(sourcePaths, "sourcePath", "sourcePathEntry", element);
        writeStringList(libraryPaths, "libraryPath", "libraryPathEntry", element);
    }

    @Override
    public void load(Element element) {
        // All four lists are cleared before any list is read. An element that lacks a list
        // therefore leaves that list empty, not holding stale entries.
        for (List<String> list : List.of(sessionIds, classPaths, sourcePaths, libraryPaths)) {
            list.clear();
        }
        readStringList(sessionIds, "sessions", "session", element);
        readStringList(classPaths, "classPath", "classPathEntry", element);
        readStringList(sourcePaths, "sourcePath", "sourcePathEntry", element);
        readStringList(libraryPaths, "libraryPath", "libraryPathEntry", element);
    }
}
