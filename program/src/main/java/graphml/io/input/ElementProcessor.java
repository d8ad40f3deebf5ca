package graphml.io.input;

/** A key handler that processes the elements of its data itself. */
public interface ElementProcessor extends DataHandler {
}
