package com.zendeno.core.comm.data;

import com.zendeno.core.model.ProfilingCommand;

/**
 * Bookmarks that the profiled program adds through the agent's API, in the layout of
 * {@link StatsUpdateMessage}.
 */
public class InfoUpdateMessage extends StatsUpdateMessage {

    public InfoUpdateMessage() {
    }

    /**
     * Same wire format and persistence flags as StatsUpdateMessage, only the type differs.
     */
    public InfoUpdateMessage(ProfilingCommand... commands) {
        super(commands);
    }
}
