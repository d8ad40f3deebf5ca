package com.zendeno.core.comm.listener;

import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.ProfilingData;

/**
 * The message of a command that was executed, as a {@link CommandListener} gets it.
 */
public class CommandEvent extends ProfilerMessage {

    /**
     * CommandListener builds one from a plain message's source and data.
     */
    public CommandEvent(Object source, ProfilingData data) {
        super(source, data);
    }
}
