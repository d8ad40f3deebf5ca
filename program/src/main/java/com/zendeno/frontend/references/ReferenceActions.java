/*
 * Implementations also act as a ReferenceTargetProvider, so each one supplies the class descriptor
 * its actions use. Alongside that, it exposes an Action, a title and an enabled state, plus calls
 * for opening, closing, activation, setting or clearing the node target, and showing or hiding the
 * outgoing and incoming parts.
 */
package com.zendeno.frontend.references;

import com.zendeno.frontend.heapwalker.references.tree.outgoing.ReferenceNode;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JPopupMenu;

/**
 * Reference actions bound to a node target, with their toolbar and popup items.
 */
public interface ReferenceActions extends ReferenceTargetProvider {

    public void setActive(boolean active);

    public void setTarget(ReferenceNode node);

    public void clearTarget(ReferenceNode node);

    public void onOpen();

    public void setOutgoingVisible(boolean visible);

    public void onClose();

    public Action getAction();

    public void addMenuItems(JPopupMenu popupMenu);

    public String getTitle();

    public void setIncomingVisible(boolean visible);

    public boolean isEnabled();

    public void addToolbarItems(Box toolbar);

    public void removeToolbarItems(Box toolbar);

    public void refreshActions();

    public void resetActions();

}
