package com.zendeno.core.model;

/**
 * Key of a call tree node: the method id and the line, whose reserved negative values stand for
 * the node's type. A list of keys is a path from the root.
 */
public class InvocationNode {
    private final Long id;
    /**
     * A short: -32768 to 32767, with the reserved negative values standing for node types.
     */
    private final short line;

    public InvocationNode(Long id, short line) {
        this.id = id;
        this.line = line;
    }

    /**
     * The key of the given node data.
     */
    public InvocationNode(InvocationFilter.ProfileTreeData data) {
        this(data.getId(), data.getLine());
    }

    public Long getId() {
        return id;
    }

    public Long getMethodId() {
        return id;
    }

    public Long methodId() {
        return id;
    }

    public short getLine() {
        return line;
    }

    public short line() {
        return line;
    }

    /**
     * The node type, which the line holds.
     */
    public short getKind() {
        return line;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InvocationNode)) {
            return false;
        }
        InvocationNode other = (InvocationNode) o;
        // A null id equals only a null id, and the lines must match as well.
        return line == other.line && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return (id == null ? 0 : id.hashCode()) * 31 + line;
    }

    @Override
    public String toString() {
        // e.g. "5:12"; a null id prints as "null:12".
        return id + ":" + line;
    }
}
