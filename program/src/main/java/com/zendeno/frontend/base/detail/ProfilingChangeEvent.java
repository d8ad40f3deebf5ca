package com.zendeno.frontend.base.detail;

import com.zendeno.core.model.ProfilingCommand;

import java.util.EventObject;

import javax.swing.JComponent;

/**
 * A profiling command of a session, with the component it came from as the source.
 */
@SuppressWarnings("serial")
public class ProfilingChangeEvent extends EventObject {
    private final ProfilingCommand command;

    /**
     * EventObject refuses a null source, so every event needs its component.
     */
    public ProfilingChangeEvent(JComponent source, ProfilingCommand command) {
        super(source);
        this.command = command;
    }

    public ProfilingCommand getCommand() {
        return command;
    }
}
