package com.zendeno.core.protocol.data;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * The agent's answer that it carried out a command: the response header alone, whose event id is
 * the id of the command.
 */
public class CommandReply extends ProfilingData {

    /**
     * The header's event id doubles as the command id; the reply has no body.
     */
    public int getCommandId() {
        return getEventId();
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
