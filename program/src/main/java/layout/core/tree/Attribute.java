package layout.core.tree;

/**
 * A rule for the ports of one node of a tree, attached to the node for the {@link Layouter}: a
 * {@link PortAttribute} places ports on one side of the node, an {@link EdgeAttribute} arranges the
 * ports of the edges to the node's children.
 */
public interface Attribute {
}
