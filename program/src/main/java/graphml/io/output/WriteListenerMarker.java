package graphml.io.output;

/** Marks a listener that the write's listener list takes. */
public interface WriteListenerMarker {
}
