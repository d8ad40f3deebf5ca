package graphml.io.input;

/** A GraphML document that cannot be read: malformed XML, a broken structure or a bad value. */
public class DeserializationException extends Exception {

    public DeserializationException(String message) {
        super(message);
    }

    /**
     * The cause keeps the exception of the XML builder or of the stream.
     */
    public DeserializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
