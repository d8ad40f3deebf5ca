package graphml.io.output;

/** An image that failed to be encoded. */
public class ImageSerializationException extends SerializationException {

    /**
     * Keeps the cause, so the underlying encoding failure stays reachable.
     */
    public ImageSerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
