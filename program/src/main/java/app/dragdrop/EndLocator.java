package app.dragdrop;

/**
 * An end of an edge component: where the edge ends, as an offset from the center of its node,
 * and the port of that node it is bound to, if any.
 */
public class EndLocator {
    private double offsetX, offsetY;
    NodePort port;

    public double getOffsetX() { return offsetX; }

    public double getOffsetY() { return offsetY; }

    public void setOffset(double x, double y) {
        offsetX = x;
        offsetY = y;
    }

    /** The absolute x of the end at the given node. */
    public double getX(NodeComponent node) { return node.getCenterX() + offsetX; }

    public double getY(NodeComponent node) { return node.getCenterY() + offsetY; }

    /** The port the end is bound to; null if none. */
    public NodePort getPort() { return port; }

    /** Binds the end to the port (null unbinds it); a bound end lies at the port's center. */
    public void setPort(NodePort port) {
        this.port = port;
        // The offset is copied when the port is bound; later changes of the port's geometry do not
        // move the end. Unbinding keeps the last offset.
        if (port != null) setOffset(port.getGeometry().getOffsetX(), port.getGeometry().getOffsetY());
    }
}
