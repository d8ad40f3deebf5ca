package app.dragdrop;

/** An edge label as edge components create it ({@link EdgeComponent#createLabel()}). */
public class EdgeLabel extends EdgeLabelComponent {
    /**
     * One shared builder, made at class load, whose template is a plain EdgeLabel.
     */
    private static final Builder BUILDER = new Builder(new EdgeLabel());

    public EdgeLabel() {
    }

    public EdgeLabel(String text) {
        super(text);
    }

    public EdgeLabel(EdgeLabelComponent label) {
        super(label);
    }

    /** The named configurations of edge labels. */
    public static Builder getBuilder() { return BUILDER; }
}
