package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the commercial JIDE grid's default expandable row (jide-oss lacks it): keeps its
 * children, its parent and its expanded state; subclasses give the cell values.
 */
public abstract class DefaultExpandableRow implements ExpandableRow {
    private Expandable parent;
    private List<Object> children;
    private boolean expanded;

    public Expandable getParent() {
        return parent;
    }

    public void setParent(Expandable parent) {
        this.parent = parent;
    }

    public int getLevel() {
        return parent instanceof Row ? ((Row) parent).getLevel() + 1 : parent == null ? 0 : 1;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public List<?> getChildren() {
        return children;
    }

    /** Takes a copy of the list and becomes the parent of each row in it; null makes a leaf. */
    public void setChildren(List<?> children) {
        this.children = null;
        if (children != null) {
            this.children = new ArrayList<Object>(children.size());
            for (Object child : children) {
                addChild(child);
            }
        }
    }

    public int getChildrenCount() {
        return children == null ? 0 : children.size();
    }

    public Object getChildAt(int index) {
        return children.get(index);
    }

    public int getChildIndex(Row child) {
        for (int i = 0; i < getChildrenCount(); i++) {
            if (children.get(i) == child) {
                return i;
            }
        }
        return -1;
    }

    public void addChild(Object child) {
        if (children == null) {
            children = new ArrayList<Object>();
        }
        children.add(child);
        if (child instanceof Row) {
            ((Row) child).setParent(this);
        }
    }

    public void removeAllChildren() {
        if (children != null) {
            children.clear();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
