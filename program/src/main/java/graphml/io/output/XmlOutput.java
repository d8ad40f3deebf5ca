package graphml.io.output;

/** The XML output as GraphMLIOHandler sees it: writeString and writeCharacters write text, endDocument ends the document. */
public interface XmlOutput {

    void writeString(String text);

    /**
     * Can fail with SerializationException, unlike the two text writers.
     */
    void endDocument() throws SerializationException;

    void writeCharacters(String text);
}
