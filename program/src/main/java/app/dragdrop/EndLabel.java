package app.dragdrop;

/** What an edge end can be bound to at its node: a {@link NodePort}. */
public interface EndLabel {

    /** The node component that holds it. */
    NodeComponent getOwner();
}
