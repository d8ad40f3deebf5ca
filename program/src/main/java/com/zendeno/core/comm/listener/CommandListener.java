package com.zendeno.core.comm.listener;

import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;

/**
 * A listener of the session's messages that takes each as an executed command
 * ({@link #commandExecuted}); it is registered for the command's data class like any
 * {@link MessageListener}.
 */
public interface CommandListener extends MessageListener {

    void commandExecuted(CommandEvent event);

    @Override
    default void onMessage(ProfilerMessage message) {
        // A message that is already a CommandEvent is passed on as is. Any other message is
        // wrapped with the same source and data.
        commandExecuted(message instanceof CommandEvent ? (CommandEvent) message
                : new CommandEvent(message.getSource(), message.getData()));
    }
}
