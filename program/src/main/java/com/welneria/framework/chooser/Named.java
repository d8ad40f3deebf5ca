package com.welneria.framework.chooser;

/**
 * An item with a name that the user can change.
 */
public interface Named {
    String getName();

    void setName(String name);
}
