package app.dragdrop;

/**
 * An edge component whose look comes from a named configuration: a template edge component
 * registered with the builder, whose colour, stroke and end decorations it takes.
 */
public class EdgeRealizerConfigs extends DefaultEdgeComponent {
    private static final Builder BUILDER = new Builder();

    private String configuration;

    public EdgeRealizerConfigs() {
    }

    public EdgeRealizerConfigs(EdgeComponent other) {
        super(other);
        // The configuration name is taken only from another configured edge; from other components
        // it stays null.
        if (other instanceof EdgeRealizerConfigs) configuration = ((EdgeRealizerConfigs) other).configuration;
    }

    public EdgeComponent createCopy() { return new EdgeRealizerConfigs(this); }

    public static Builder getBuilder() { return BUILDER; }

    public String getConfiguration() { return configuration; }

    /** Takes the look of the configuration of the name (the default one if none is registered there). */
    public void setConfiguration(String name) {
        configuration = name;
        // If the builder gives no edge component, the name is still kept but the look stays as it
        // was.
        Object c = BUILDER.get(name);
        if (c instanceof EdgeComponent) {
            EdgeComponent t = (EdgeComponent) c;
            setLineColor(t.getLineColor());
            setLineType(t.getLineType());
            setSourceStyle(t.getSourceStyle());
            setTargetStyle(t.getTargetStyle());
        }
    }

    /** The named edge configurations (template edge components). */
    public static class Builder extends Label.Builder {
        Builder() {
            // The builder's template is a plain default edge component.
            super(new DefaultEdgeComponent());
        }
    }
}
