package com.welneria.framework.gui.nodeaction;

import javax.swing.JTree;

import com.welneria.framework.gui.links.LinkEvent;
import com.welneria.framework.gui.links.LinkListener;
import com.welneria.framework.gui.links.LinkSupport;

/** Hands the clicks on the links in the labels of a tree's nodes to a {@link NodeActionListener}. */
public class NodeActionSupport {
    private NodeActionSupport() {
    }

    public static void install(JTree tree, final NodeActionListener listener) {
        // The link's action is not run here; the listener decides. Installing twice reports each
        // click twice.
        LinkSupport.addLinkListener(tree, new LinkListener() {
            @Override
            public void linkClicked(LinkEvent event) {
                listener.nodeActionPerformed(event);
            }
        });
    }
}
