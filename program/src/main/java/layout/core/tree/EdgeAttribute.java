package layout.core.tree;

/** A rule that arranges the ports of the edges from a node to its children, on its bottom border. */
public abstract class EdgeAttribute implements Attribute {

    /** What the layouter reads for the node: the rule itself. */
    public Object value() {
        return this;
    }

    /** The offsets of count ports from the node center along a bottom side of that length. */
    abstract double[] offsets(int count, double length);
}
