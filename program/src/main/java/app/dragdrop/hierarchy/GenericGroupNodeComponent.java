package app.dragdrop.hierarchy;

import app.dragdrop.NodeComponent;

/** A group node component that can grow to hold its members' labels (auto resize). */
public class GenericGroupNodeComponent extends GroupNodeComponent {
    private boolean autoResize;

    public GenericGroupNodeComponent() {
    }

    public GenericGroupNodeComponent(NodeComponent other) {
        super(other);
        // The flag comes only from another generic group; from any other component it starts off.
        if (other instanceof GenericGroupNodeComponent) autoResize = ((GenericGroupNodeComponent) other).autoResize;
    }

    /**
     * Keeps the subclass, so a copy is again a generic group.
     */
    public NodeComponent createCopy() { return new GenericGroupNodeComponent(this); }

    public boolean isAutoResize() { return autoResize; }

    public void setAutoResize(boolean autoResize) { this.autoResize = autoResize; }
}
