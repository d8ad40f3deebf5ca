package graphml.io.input;

/** A deserialization request; c() tells whether a handler has answered it. */
public interface i {

    boolean c();
}
