package graphml.io.output;

/** A request to write an object; isHandled() tells whether a serializer has written it. */
public interface SerializationRequest {

    /**
     * SerializationContext answers false until setHandled(true) is called.
     */
    boolean isHandled();
}
