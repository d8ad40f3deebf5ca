package app.dragdrop;

import app.dragdrop.hierarchy.StyledComponent;

import java.awt.Graphics2D;

/**
 * A node component whose look comes from a named configuration: a template node component
 * registered with the builder, whose shape, colours and stroke it takes. A renderer registered
 * for the configuration's name in the {@link ServiceRegistry} draws it instead of its shape.
 */
public class NodeRealizerConfigs extends DefaultNodeComponent implements StyledComponent {
    private static final Builder BUILDER = new Builder();

    private String configuration;

    public NodeRealizerConfigs() {
    }

    public NodeRealizerConfigs(NodeComponent other) {
        super(other);
        // The name is carried over only from another configured node. Other node components leave
        // it null.
        if (other instanceof NodeRealizerConfigs) configuration = ((NodeRealizerConfigs) other).configuration;
    }

    public NodeComponent createCopy() { return new NodeRealizerConfigs(this); }

    public static Builder getBuilder() { return BUILDER; }

    public String getConfiguration() { return configuration; }

    public Object getStyle() { return configuration; }

    /** Takes the look of the configuration of the name (the default one if none is registered there). */
    public void setConfiguration(String name) {
        // The name is kept even when no node component comes back for it, and then the look stays
        // as it was.
        configuration = name;
        Object c = BUILDER.get(name);
        if (c instanceof NodeComponent) {
            NodeComponent t = (NodeComponent) c;
            setFillColor(t.getFillColor());
            setLineColor(t.getLineColor());
            setLineType(t.getLineType());
            // Fill, line colour and line type are taken from any template node component. The
            // shape is taken only from a default node component.
            if (t instanceof DefaultNodeComponent) setShapeType(((DefaultNodeComponent) t).getShapeType());
        }
    }

    protected void paintNode(Graphics2D g) {
        // The name is a String and never a Renderer, so only a renderer registered for it is used.
        Object r = configuration == null ? null : ServiceRegistry.getDefault().lookup(configuration, ServiceRegistry.Renderer.class);
        if (r != null) ((ServiceRegistry.Renderer) r).paint(g, this); else super.paintNode(g);
    }

    /** The named node configurations (template node components). */
    public static class Builder extends Label.Builder {
        Builder() {
            // The builder's template is a plain default node component.
            super(new DefaultNodeComponent());
        }
    }
}
