package graphml.io.input;

/** Gives handlers for the keys of a document; asked once per key element. */
public interface u {

    void a(ab event) throws DeserializationException;
}
