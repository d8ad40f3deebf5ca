package app.layout.model;

/** What holds the rows ({@link NodeInfo}s) of a grid. */
public interface NodeOwner {
}
