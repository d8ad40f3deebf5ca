package penalty;

/**
 * The weights of the penalties of an edge route: the least distance to other edges and to group
 * nodes, the cost of a crossing with a label and with a node. A weight of 0 turns its penalty off.
 */
public class PenaltySettings {
    private double minDistance;
    private double groupDistance;
    private double labelWeight;
    private double nodeCrossingCost = 1;

    public double getMinDistance() { return minDistance; }

    public void setMinDistance(double minDistance) { this.minDistance = minDistance; }

    public double getGroupDistance() { return groupDistance; }

    public void setGroupDistance(double groupDistance) { this.groupDistance = groupDistance; }

    public double getLabelWeight() { return labelWeight; }

    public void setLabelWeight(double labelWeight) { this.labelWeight = labelWeight; }

    public double getNodeCrossingCost() { return nodeCrossingCost; }

    public void setNodeCrossingCost(double nodeCrossingCost) { this.nodeCrossingCost = nodeCrossingCost; }

    /** The costs are kept here too. */
    public PenaltySettings getCosts() { return this; }

    public PenaltySettings copy() {
        PenaltySettings c = new PenaltySettings();
        c.minDistance = minDistance;
        c.groupDistance = groupDistance;
        c.labelWeight = labelWeight;
        c.nodeCrossingCost = nodeCrossingCost;
        return c;
    }
}
