package graphml.io.input;

/** Reads the values of the XML nodes it knows; registered with ParseSetup.addDeserializer. */
public interface ValueReader {

    /**
     * A value read is handed back through request.setResult.
     */
    void read(ReadRequest request) throws DeserializationException;
}
