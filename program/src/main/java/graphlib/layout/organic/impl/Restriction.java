package graphlib.layout.organic.impl;

import java.awt.geom.Rectangle2D;

/** An area that the node boxes have to lie in. */
public interface Restriction {

    /** True when the node's box lies inside. */
    boolean contains(NodeState node);

    /** Moves the node's center as little as it can so that its box lies inside, as far as the box fits. */
    void restrict(NodeState node);

    /** The bounding box of the area. */
    Rectangle2D getBounds();
}
