package com.jidesoft.grid;

import java.util.List;

/**
 * Stand-in for the commercial JIDE grid's expandable type (jide-oss lacks it): a node whose
 * children a tree table shows below it while it is expanded. A null child list marks a leaf.
 */
public interface Expandable {
    boolean hasChildren();

    List<?> getChildren();

    void setChildren(List<?> children);

    int getChildrenCount();

    Object getChildAt(int index);

    int getChildIndex(Row child);

    void addChild(Object child);

    void removeAllChildren();

    boolean isExpanded();

    void setExpanded(boolean expanded);
}
