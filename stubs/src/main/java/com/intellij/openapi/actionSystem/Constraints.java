package com.intellij.openapi.actionSystem;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the place of an action added to a group: first, last, or before or after the action of an id.
public class Constraints {
    public final Anchor myAnchor;
    public final String myRelativeToActionId;

    public Constraints(Anchor anchor, String relativeToActionId) {
        myAnchor = anchor;
        myRelativeToActionId = relativeToActionId;
    }
}
