package com.zendeno.frontend.views.monitors.marking;

import java.awt.event.InputEvent;

import javax.swing.Icon;

/**
 * A view whose nodes can be marked as nodes of interest and that steps through the occurrences of
 * its event types. The mark actions mark or unmark the selected nodes (or all nodes, for a global
 * action); the move actions go to the next or previous occurrence of an event type.
 */
public interface MarkingController {

    /** The direction of a move: its name suffix and the modifiers of its key. */
    enum EventKind {
        /**
         * A forward move has no name suffix and no modifier keys.
         */
        NEXT("", 0),
        /**
         * A backward move uses the same key with Shift, and " (backwards)" is appended to its
         * name.
         */
        PREVIOUS(" (backwards)", InputEvent.SHIFT_DOWN_MASK);

        private final String labelSuffix;
        private final int modifiers;

        EventKind(String labelSuffix, int modifiers) {
            this.labelSuffix = labelSuffix;
            this.modifiers = modifiers;
        }

        public String getLabelSuffix() {
            return labelSuffix;
        }

        public int getModifiers() {
            return modifiers;
        }
    }

    /** A kind of event the view can step to: its name, its icon and the key that moves to it. */
    interface EventType {
        String getName();

        Icon getIcon();

        int getKeyCode();
    }

    /** Selects the next or previous occurrence of the event type. */
    void moveToEvent(EventKind kind, EventType event);

    /**
     * Marks the nodes as nodes of interest, or removes their marks: the selected nodes, or all
     * nodes when global.
     */
    void setMarked(boolean marked, boolean global);
}
