package com.zendeno.core.transfer;

import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.session.SessionSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A transfer of a session's settings. An export fills it: the session's current settings, the
 * profiling settings of its connection (kept as given) and the bookmarks, appended to its list. An
 * import reads it: its content is the session's configuration, as XML (an element written by the
 * given version) or as text, which alone carries bookmarks; its status text is shown when the
 * import is done.
 */
public class SettingsTransfer {
    private final String content;
    private final boolean xml;
    private final int version;
    private final String statusText;
    /**
     * Starts empty and is never replaced, so the list from getItems() stays the one an export
     * appends to.
     */
    private final List<ProfilingCommand> items = new ArrayList<>();
    /**
     * Null until it is set.
     */
    private SessionSettings sessionSettings;
    /**
     * Stored as given, with no copy or type check.
     */
    private Object profilingSettings;

    /**
     * The version matters only when xml is true.
     */
    public SettingsTransfer(String content, boolean xml, int version, String statusText) {
        this.content = content;
        this.xml = xml;
        this.version = version;
        this.statusText = statusText;
    }

    public String getContent() {
        return content;
    }

    public boolean isXml() {
        return xml;
    }

    public int getVersion() {
        return version;
    }

    public String getStatusText() {
        return statusText;
    }

    /** The bookmarks of the transfer; an export appends to this list. */
    public List<ProfilingCommand> getItems() {
        return items;
    }

    public void setSessionSettings(SessionSettings sessionSettings) {
        this.sessionSettings = sessionSettings;
    }

    public void setProfilingSettings(Object profilingSettings) {
        this.profilingSettings = profilingSettings;
    }
}
