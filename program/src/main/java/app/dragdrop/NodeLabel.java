package app.dragdrop;

/** A node label as node components create it ({@link NodeComponent#createLabel()}). */
public class NodeLabel extends NodeLabelComponent {
    /**
     * One builder shared by all node labels; its template is a plain label made once with the
     * class.
     */
    private static final Builder BUILDER = new Builder(new NodeLabel());

    public NodeLabel() {
    }

    public NodeLabel(String text) {
        super(text);
    }

    public NodeLabel(NodeLabelComponent label) {
        super(label);
    }

    /** The named configurations of node labels. */
    public static Builder getBuilder() { return BUILDER; }
}
