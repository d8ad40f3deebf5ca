package com.zendeno.core.session.heapdump;

import com.zendeno.core.model.InvocationNode;

import java.util.List;

/**
 * The key of a value of a node of the heap walker's allocation tree: the node's path of call tree
 * keys from the root, with the index and the column of the value. Keys with the same path, index
 * and column are equal.
 */
public class TreeNodeKey {
    private final List<InvocationNode> path;
    private final int index;
    private final int column;

    public TreeNodeKey(List<InvocationNode> path, int index, int column) {
        // The path is kept as given. Changing the list after the key is stored in a map changes
        // its hash, and the entry is no longer found.
        this.path = path;
        this.index = index;
        this.column = column;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TreeNodeKey)) {
            return false;
        }
        TreeNodeKey other = (TreeNodeKey) o;
        // Paths are compared element by element with the elements' own equals.
        return index == other.index && column == other.column && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // A path hash of 1, index 2 and column 3 gives (1 * 31 + 2) * 31 + 3 = 1026. Overflow
        // wraps, which does not matter for a hash.
        return (path.hashCode() * 31 + index) * 31 + column;
    }
}
