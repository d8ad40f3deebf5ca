package layout.core.tree;

/** Lets all edges to the children leave the node at one port, the middle of its bottom side. */
public class Grouping extends EdgeAttribute {

    double[] offsets(int count, double length) {
        // A new array holds zeros, so every port sits at the center.
        return new double[count];
    }
}
