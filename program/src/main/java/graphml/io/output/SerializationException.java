package graphml.io.output;

/** A graph that cannot be written: a value no serializer takes, or a failing output. */
public class SerializationException extends Exception {

    public SerializationException(String message) {
        super(message);
    }

    /**
     * Keeps the failure of the output as the cause.
     */
    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
