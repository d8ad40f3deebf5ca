/*
 * Builds one navigation action for each pairing of an event kind and an event type; when
 * triggered, it asks the marking controller to move to that event. The name, tooltip, icon and
 * keyboard shortcut all come from the two arguments, and the controller alone decides what moving
 * means.
 */
package com.zendeno.frontend.marking.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.views.monitors.marking.MarkingController;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class MoveToEventAction extends BaseAction
{
    private MarkingController owner;
    private MarkingController.EventKind eventKind;
    private MarkingController.EventType event;

    public MoveToEventAction(MarkingController owner, MarkingController.EventKind kind, MarkingController.EventType event)
    {
        this.owner = owner;
        eventKind = kind;
        this.event = event;
        String title = "the " + event.getName() + " event" + kind.getLabelSuffix();
        String name = "Move to " + title;
        putValue(Action.NAME, name);
        putValue(Action.SHORT_DESCRIPTION, name);
        putValue(Action.SMALL_ICON, event.getIcon());
        // The shortcut combines the event's key code with the kind's modifier keys, so actions for
        // the same event under different kinds differ only in their modifiers.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(event.getKeyCode(), kind.getModifiers()));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        owner.moveToEvent(eventKind, event);
    }

    public MarkingController.EventType getEvent()
    {
        return event;
    }
}
