package app.dragdrop.hierarchy;

import app.dragdrop.MultiNodeComponent;
import app.dragdrop.NodeComponent;

/** A node component that shows one of several components, a group's open or closed look. */
public class ProxyNodeComponent extends MultiNodeComponent implements GroupFeature {

    public ProxyNodeComponent() {
    }

    public ProxyNodeComponent(MultiNodeComponent other) {
        super(other);
    }

    public NodeComponent createCopy() { return new ProxyNodeComponent(this); }

    /** Closed if the component shown is a closed group. */
    public boolean isClosed() {
        NodeComponent a = getActiveComponent();
        // False when no component is active or the active one is not a group.
        return a instanceof GroupFeature && ((GroupFeature) a).isClosed();
    }
}
