package graphml.io.input;

/** Marks a listener that the parser's listener list takes. */
public interface ParseListenerMarker {
}
