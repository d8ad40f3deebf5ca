package graphml.io.input;

/** Makes the nodes and edges of a document, in place of the plain ones. */
public interface ObjectParser extends GraphElementFactory {
}
