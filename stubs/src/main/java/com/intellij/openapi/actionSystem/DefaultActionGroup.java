package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a group of actions (a menu or a part of one).
public class DefaultActionGroup extends AnAction {
    private final List<AnAction> children;

    public DefaultActionGroup(AnAction... actions) {
        children = new ArrayList<>(Arrays.asList(actions));
    }

    public synchronized void add(AnAction action, Constraints constraints) {
        int index = children.size();
        if (constraints.myAnchor == Anchor.FIRST) {
            index = 0;
        } else if (constraints.myAnchor == Anchor.BEFORE || constraints.myAnchor == Anchor.AFTER) {
            int at = children.indexOf(ActionManager.getInstance().getAction(constraints.myRelativeToActionId));
            if (at >= 0) {
                index = constraints.myAnchor == Anchor.AFTER ? at + 1 : at;
            }
        }
        children.add(index, action);
    }

    @Override
    public void actionPerformed(AnActionEvent event) {
    }
}
