package com.zendeno.frontend.calltree2;

/**
 * The loading of a tree view's tree: what is to run once the next tree the view receives is shown.
 */
public interface TreeLoader {

    /** Runs the action (on the event thread) after the next tree is shown, once. */
    void runAfterLoad(Runnable action);
}
