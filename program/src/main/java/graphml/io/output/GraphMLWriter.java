package graphml.io.output;

/**
 * Writes the XML of a document. An element is named by its local name and namespace, and gets
 * the prefix declared for the namespace (one is declared on the element where none is). The
 * writing methods return the writer, so calls can be chained.
 */
public interface GraphMLWriter extends XmlOutput {

    GraphMLWriter startElement(String localName, String namespace);

    GraphMLWriter writeStartElement(String localName, String namespace);

    /**
     * A null prefix lets the writer reuse the prefix in scope or declare one.
     */
    GraphMLWriter writePrefixedStartElement(String localName, String prefix, String namespace);

    GraphMLWriter endElement();

    GraphMLWriter writeEndElement();

    /** Declares a prefix on the element just started; "" declares the default namespace. */
    GraphMLWriter writeNamespace(String prefix, String namespace);

    /**
     * The attribute has no namespace; the value is written in its string form.
     */
    GraphMLWriter attribute(String name, Object value);

    GraphMLWriter writeAttribute(String name, Object value);

    /**
     * A prefix is declared for the namespace if none is in scope.
     */
    GraphMLWriter writeAttribute(String namespace, String name, Object value);

    GraphMLWriter writeStringAttribute(String name, String value);

    GraphMLWriter writeDoubleAttribute(String name, double value);

    GraphMLWriter writeText(String text);

    GraphMLWriter writeComment(String text);
}
