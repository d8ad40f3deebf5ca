package com.zendeno.session.settings;

/**
 * What a profiling run needs to know about its session beside the profiling settings.
 */
public class SessionOptions {
    /**
     * Fixed at construction; this object cannot switch a session between temporary and saved.
     */
    private final boolean temporary;

    public SessionOptions(boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * True when the session is not one of the saved sessions, so its data goes to a temporary
     * directory.
     */
    public boolean isTemporary() {
        return temporary;
    }
}
