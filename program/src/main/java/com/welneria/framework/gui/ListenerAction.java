package com.welneria.framework.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/** An action that hands its events to a listener, as events of the given component and command. */
public class ListenerAction extends BaseAction {
    private final JComponent source;
    private final ActionListener listener;
    private final String command;

    public ListenerAction(JComponent source, ActionListener listener, String command) {
        super(command);
        this.source = source;
        this.listener = listener;
        this.command = command;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new event with this component as source and the fixed command, so the listener sees it
        // as one of the component's own; ID, time and modifiers come from the original.
        listener.actionPerformed(new ActionEvent(source, e.getID(), command, e.getWhen(), e.getModifiers()));
    }
}
