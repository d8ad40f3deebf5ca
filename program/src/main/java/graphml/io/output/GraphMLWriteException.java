package graphml.io.output;

/** A value that failed to be written. */
public class GraphMLWriteException extends SerializationException {

    /**
     * Keeps the cause, so the underlying failure stays reachable.
     */
    public GraphMLWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
