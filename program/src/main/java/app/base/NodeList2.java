package app.base;

import java.util.Collection;
import java.util.Iterator;

/** A list of nodes. push and pop work at the front, so the list serves as a stack too. */
public class NodeList2 extends BendList {

    public NodeList2() {
    }

    public NodeList2(Node2 node) {
        add(node);
    }

    public NodeList2(Cursor2 nodes) {
        super(nodes);
    }

    public NodeList2(Collection nodes) {
        super(nodes);
    }

    public NodeList2(Iterator nodes) {
        super(nodes);
    }

    /**
     * The cursor walks the array toArray() gives now, so nodes added or removed later are not
     * walked.
     */
    public NodeCursor nodes() { return new ArrayCursor.Nodes(toArray()); }

    public NodeCursor cursor() { return nodes(); }

    public NodeCursor nodeCursor() { return nodes(); }

    public void addNodes(Cursor2 nodes) { addAll(nodes); }

    public Node2 firstNode() { return (Node2) first(); }

    public Node2 head() { return (Node2) first(); }

    public Node2 lastNode() { return (Node2) last(); }

    public Node2 pop() { return (Node2) super.pop(); }

    public Node2 popNode() { return pop(); }

    /**
     * The same as pop(), except that an empty list gives null rather than calling pop.
     */
    public Node2 poll() { return isEmpty() ? null : pop(); }

    public Node2 removeLast() { return (Node2) popLast(); }

    /**
     * The array is sized to the list, so toArray fills this array and does not make a larger one.
     */
    public Node2[] toNodeArray() { return (Node2[]) toArray(new Node2[size()]); }

    public Collection toCollection() { return this; }
}
