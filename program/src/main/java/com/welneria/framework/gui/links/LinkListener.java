package com.welneria.framework.gui.links;

import java.awt.event.ActionEvent;

/** Told of the clicks on the links in the labels of a tree's nodes (see {@link LinkSupport}). */
public abstract class LinkListener {

    public abstract void linkClicked(LinkEvent event);

    /** Runs the action of the link that was clicked. */
    protected void handleDetailLink(LinkEvent event) {
        // The event's source becomes the source of the action event, and the command string is
        // null.
        event.getAction().actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, null));
    }
}
