package com.zendeno.core.session;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.util.collections.primitive.LongLongMap;
import com.zendeno.core.connection.BaseConnection;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What a session keeps in a snapshot beside the recorded data: the GUI stores the state of its
 * views there. This base keeps nothing, as when a snapshot is opened without the GUI: the section
 * of the snapshot that holds the GUI's state is left unread, and a saved snapshot gets an empty one.
 */
public class SessionHandler {
    /**
     * The connection that is about to load a snapshot.
     */
    public void attach(SessionConnection connection) {
    }

    /**
     * A snapshot whose data the connection reads itself (the format of version 10000 and above)
     * has been opened.
     */
    public void openFromConnection(BaseConnection connection) {
    }

    /**
     * Reads the session's section of a snapshot.
     *
     * @param idMapping the ids of the recorded data as the loaded snapshot numbers them
     */
    public void readSnapshotData(AgentInputStream input, int snapshotVersion, LongLongMap idMapping,
                                 BaseConnection connection) throws IOException {
    }

    /**
     * Writes the session's section of a snapshot.
     */
    public void writeSnapshotData(BaseConnection connection, DataOutputStream output, boolean canDeletePayload)
        throws IOException {
    }
}
