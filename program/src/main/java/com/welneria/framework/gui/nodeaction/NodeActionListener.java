package com.welneria.framework.gui.nodeaction;

import com.welneria.framework.gui.links.LinkEvent;

/** Told of the actions run from the links in the labels of a tree's nodes (see {@link NodeActionSupport}). */
public interface NodeActionListener {
    /**
     * Called on the event dispatch thread, once for each click on a link.
     */
    void nodeActionPerformed(LinkEvent event);
}
