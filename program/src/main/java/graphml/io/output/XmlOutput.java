package graphml.io.output;

/** The XML output as GraphMLIOHandler sees it: a and c write text, b ends the document. */
public interface XmlOutput {

    void a(String text);

    void b() throws SerializationException;

    void c(String text);
}
