package com.welneria.framework.gui.tree;

/** A node of a key toggle tree with a second state besides its check, switched by the toggle key. */
public interface ToggleNode {
    /**
     * The renderer reads this: a toggled node's text is drawn bold.
     */
    boolean isToggled();

    void setToggled(boolean toggled);
}
