package com.zendeno.core.session;

import com.zendeno.core.connection.BaseConnection;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.SessionController;

/**
 * The GUI's part of a session's snapshots, made anew for each session of the session controller
 * with the main window's panel. It is active once a snapshot has been opened with it; a live
 * session never opens one.
 */
public class ProfilingState extends SessionHandler {
    private final MainPanel mainPanel;
    private final SessionController sessionController;
    /**
     * Volatile, so isActive sees the flag set on the thread that opened the snapshot. This class
     * only ever sets it, never clears it.
     */
    private volatile boolean active;

    public ProfilingState(MainPanel mainPanel, SessionController sessionController) {
        this.mainPanel = mainPanel;
        this.sessionController = sessionController;
    }

    @Override
    public void attach(SessionConnection connection) {
        // Set as soon as a connection is attached, before the snapshot is read.
        active = true;
    }

    @Override
    public void openFromConnection(BaseConnection connection) {
        // Set as well for snapshots whose data the connection reads itself.
        active = true;
    }

    /**
     * Whether a snapshot has been opened with this state.
     */
    public boolean isActive() {
        return active;
    }
}
