package com.zendeno.frontend.views.cpu.calltree;

import com.zendeno.frontend.calltree2.CallTreeModel;

/**
 * What the call tree actions work on: the tree of a view and its model. The navigator an action
 * holds may stand for another one, its current one, that the action takes before it runs.
 */
public interface TreeNavigator {
    /**
     * The navigator an action runs against, which may be another than this one.
     */
    TreeNavigator getCurrent();

    CallTreeModel getModel();
}
