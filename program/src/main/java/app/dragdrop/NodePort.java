package app.dragdrop;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A port of a node in a graph view: a small box on the node ({@link PortGeometry}) at which edge
 * ends can be bound, so that they stay there when the node moves. The graph view calls ports its
 * nodes' label components; they can be selected like labels.
 */
public class NodePort implements EndLabel, app.editor.NodeElement {
    private static final ConfigBuilder BUILDER = new ConfigBuilder();

    NodeComponent owner;
    /**
     * With no geometry given, a port is a 6 by 6 box on the node's center.
     */
    private PortGeometry geometry = new PortGeometry(0, 0, 6, 6);
    private String configuration;
    private Object userData;
    private boolean selected;

    public NodePort() {
    }

    public NodePort(PortGeometry geometry) {
        this.geometry = geometry;
    }

    /** A port like this one, with no owner. */
    public NodePort createCopy() {
        // Geometry fields are final, so both ports can share one object. The copy starts
        // unselected.
        NodePort p = new NodePort(geometry);
        p.configuration = configuration;
        p.userData = userData;
        return p;
    }

    public NodeComponent getOwner() { return owner; }

    public NodeComponent getRealizer() { return owner; }

    public PortGeometry getGeometry() { return geometry; }

    public void setGeometry(PortGeometry geometry) { this.geometry = geometry; }

    public String getConfiguration() { return configuration; }

    public void setConfiguration(String configuration) { this.configuration = configuration; }

    public Object getUserData() { return userData; }

    public void setUserData(Object userData) { this.userData = userData; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) {
        // Setting the same state again does nothing and fires no event.
        if (this.selected == selected) return;
        this.selected = selected;
        // An event is fired only while the port's owner has a node. The old value is the opposite
        // of the new one.
        if (owner != null && owner.getNode() != null) {
            ChangeEvent.fire(owner.getNode().graph(), this, "selected", !selected, selected);
        }
    }

    /** The port's box in absolute coordinates; relative to the origin while it has no owner. */
    public Rectangle2D.Double getBounds() {
        // Example: owner center (100, 50), offset (10, 0), size 6 by 6 gives the box x 107, y 47,
        // 6 wide, 6 high.
        double cx = (owner == null ? 0 : owner.getCenterX()) + geometry.getOffsetX();
        double cy = (owner == null ? 0 : owner.getCenterY()) + geometry.getOffsetY();
        return new Rectangle2D.Double(cx - geometry.getWidth() / 2, cy - geometry.getHeight() / 2,
                geometry.getWidth(), geometry.getHeight());
    }

    public boolean contains(double x, double y) { return getBounds().contains(x, y); }

    public void paint(Graphics2D g) {
        Rectangle2D.Double b = getBounds();
        // A selected port is drawn red, others dark gray; both are filled, with no outline.
        g.setColor(selected ? Color.red : Color.darkGray);
        g.fill(b);
    }

    /** Binds the edge's source end to this port. */
    public void setSourceRealizer(EdgeComponent edge) { edge.getSourceLocator().setPort(this); }

    public void setTargetRealizer(EdgeComponent edge) { edge.getTargetLocator().setPort(this); }

    /** The port the edge's source end is bound to; null if none. */
    public static NodePort getSourcePort(EdgeComponent edge) { return edge.getSourceLocator().getPort(); }

    public static NodePort getTargetPort(EdgeComponent edge) { return edge.getTargetLocator().getPort(); }

    /**
     * getSourceComponent and getTargetComponent are the same as getSourcePort and getTargetPort.
     */
    public static NodePort getSourceComponent(EdgeComponent edge) { return getSourcePort(edge); }

    public static NodePort getTargetComponent(EdgeComponent edge) { return getTargetPort(edge); }

    /** Binds the edge's source end to the port; null unbinds it. */
    public static void setSourceComponent(NodePort port, EdgeComponent edge) { edge.getSourceLocator().setPort(port); }

    public static void setTargetComponent(NodePort port, EdgeComponent edge) { edge.getTargetLocator().setPort(port); }

    /** The named configurations of ports. */
    public static ConfigBuilder getBuilder() { return BUILDER; }

    /** Named port configurations. */
    public static class ConfigBuilder extends Label.Builder {
        ConfigBuilder() {
            super(new NodePort());
        }
    }
}
